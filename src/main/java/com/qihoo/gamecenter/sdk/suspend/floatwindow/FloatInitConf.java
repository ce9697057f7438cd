/*
 * Holds the process-wide floating-menu configuration and builds the menu entries shown by the
 * floating icon. After init stores the controller and context, loadFloatConf checks shouldShow and
 * calls showMenu. showMenu takes entries from the server config given to setConfig or, when there
 * is no config or it has no gates, from a fixed local set. Each entry becomes a FloatingIconEvent
 * passed to FloatIconController.updateMenu, with a show event reported per entry. The config must
 * be set before showMenu runs for server gates to be used.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.check.FloatAppChecker;
import com.qihoo.gamecenter.sdk.suspend.app.PackageBean;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconController;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconCallback;
import com.qihoo.gamecenter.sdk.suspend.personal.model.ExtraInfo;
import com.qihoo.gamecenter.sdk.suspend.log.FloatEventReporter;
import com.qihoo.gamecenter.sdk.suspend.log.FloatLogger;
import com.qihoo.gamecenter.sdk.suspend.stat.report.filter.ResultFilter;

import app.json.JsonException;
import app.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FloatInitConf {

    /**
     * Shared instance created lazily by getInstance; everyone using it shares its config, context
     * and controller.
     */
    public static FloatInitConf sInstance = null;
    public FloatIconController floatIconController;
    public static int showCode = 1;
    public Context context;
    /**
     * Null until setConfig is called; while null, shouldShow is true and the local entries are
     * used.
     */
    public FloatInfoRequest.FloatConfigResult config = null;

    public static FloatInitConf getInstance() {
        if (sInstance == null) {
            sInstance = new FloatInitConf();
        }
        return sInstance;
    }

    /**
     * Converts up to five server gates into ExtraInfo entries, skipping null items and those
     * without a type key; returns null when config or its gate list is null. The function value
     * pairs the gate's function code with its target, so a float_live gate with target T gets
     * function_code 2069 and url T.
     */
    public List getServerEntries(String pkgname) {
        if (config == null) {
            return null;
        }
        FloatLogger.log("FloatInitConf", "getServerConfigEntity");
        List list = new ArrayList();
        List gates = config.gates;
        if (gates == null) {
            return null;
        }
        for (int i = 0; i < gates.size(); i++) {
            FloatInfoRequest.FloatGateItem item = (FloatInfoRequest.FloatGateItem) gates.get(i);
            if (item != null && item.hasKey()) {
                ExtraInfo floatBean = new ExtraInfo();
                // Every entry names the same container activity; entries differ by key, target,
                // flag and function value.
                floatBean.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                floatBean.setKey(item.key);
                floatBean.setTarget(item.target);
                floatBean.setTypeName(item.typeCn);
                floatBean.setPackageName(pkgname);
                floatBean.setHostPackageName(pkgname);
                floatBean.setFloatFlag(item.getFloatFlag());
                floatBean.setIconUrl(item.iconUrl);
                try {
                    JsonObject functionValue = new JsonObject();
                    functionValue.put("function_code", item.getFunctionCode());
                    functionValue.put("url", item.target);
                    floatBean.setFunctionValue(functionValue.toString());
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                list.add(floatBean);
                // Only added entries are counted, so skipped gates don't use up any of the five
                // slots.
                if (list.size() >= 5) {
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Fallback menu whose function codes and float flags match FloatGateItem's values for speedup
     * (2068, 67108967) and personal (2081, 67108962). The board entry is added only after a
     * successful init has set context, so before that this returns two entries and afterwards
     * three.
     */
    public List getLocalEntries(String pkgname) {
        FloatLogger.log("FloatInitConf", "getLocalConfigEntity");
        List items = new ArrayList();
        ExtraInfo speedupItem = new ExtraInfo();
        speedupItem.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        speedupItem.setKey("float_speedup");
        try {
            JsonObject jsObject = new JsonObject();
            jsObject.put("sms", "");
            jsObject.put("app_name", "");
            jsObject.put("url", "");
            jsObject.put("function_code", 2068);
            speedupItem.setFunctionValue(jsObject.toString());
        } catch (JsonException e) {
            e.printStackTrace();
        }
        speedupItem.setTitle("加速");
        speedupItem.setIconId(264);
        speedupItem.setTypeName("加速");
        speedupItem.setPackageName(pkgname);
        speedupItem.setHostPackageName(pkgname);
        speedupItem.setFloatFlag(67108967);
        items.add(speedupItem);

        ExtraInfo personalItem = new ExtraInfo();
        personalItem.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        personalItem.setKey("float_personal");
        try {
            JsonObject jsObject = new JsonObject();
            jsObject.put("sms", "");
            jsObject.put("app_name", "");
            jsObject.put("url", "");
            jsObject.put("function_code", 2081);
            personalItem.setFunctionValue(jsObject.toString());
        } catch (JsonException e) {
            e.printStackTrace();
        }
        personalItem.setTitle("福利");
        personalItem.setIconId(269);
        personalItem.setTypeName("福利");
        personalItem.setPackageName(pkgname);
        personalItem.setHostPackageName(pkgname);
        personalItem.setFloatFlag(67108962);
        items.add(personalItem);
        if (context != null) {
            ExtraInfo boardItem = new ExtraInfo();
            boardItem.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            // The board entry has no function value and uses 67108960, the float flag
            // FloatGateItem gives board keys.
            boardItem.setKey("float_board");
            boardItem.setTitle("活动");
            boardItem.setIconId(261);
            boardItem.setTypeName("活动");
            boardItem.setPackageName(pkgname);
            boardItem.setHostPackageName(pkgname);
            boardItem.setFloatFlag(67108960);
            items.add(boardItem);
        }
        return items;
    }

    /**
     * Never returns null: getServerEntries returns null only when config or its gates are null,
     * and useLocalEntries chooses the local list in exactly those cases.
     */
    public List getEntries(String pkgname) {
        List list = null;
        if (useLocalEntries()) {
            list = getLocalEntries(pkgname);
        } else {
            list = getServerEntries(pkgname);
        }
        return list;
    }


    /**
     * Does nothing unless context, the package bean, its package name and the controller are all
     * present; only then are the controller and context stored and the menu loaded.
     */
    public void init(Context context, PackageBean pbean, FloatIconController controller) {
        if (context == null
                || pbean == null
                || TextUtils.isEmpty(pbean.getPkgname())
                || controller == null) {
            return;
        }
        floatIconController = controller;
        this.context = context;
        loadFloatConf(context, pbean);
    }

    /**
     * Shows the menu with code 1 when shouldShow allows it; otherwise it only logs.
     */
    public void loadFloatConf(final Context context, final PackageBean pbean) {
        if (pbean != null) {
            FloatLogger.log("FloatInitConf", "[loadFloatConf] pbean.getPkgname() = " + pbean.getPkgname());
        }
        if (shouldShow()) {
            FloatLogger.log("FloatInitConf", "[loadFloatConf] isShow:true");
            showMenu(1, pbean, context);
        } else {
            FloatLogger.log("FloatInitConf", "[loadFloatConf] isShow:false");
        }
    }

    /**
     * Only code 1 builds the menu; any other code, a missing controller or a missing package name
     * just logs and returns. It also returns when FloatAppChecker's isUnionShowing is false.
     */
    public void showMenu(int code, PackageBean pbean, Context context) {
        if (floatIconController == null
                || 1 != code
                || pbean == null
                || TextUtils.isEmpty(pbean.getPkgname())) {
            FloatLogger.log("FloatInitConf", "Server result code:" + code);
            return;
        }
        if (!FloatAppChecker.getInstance().isUnionShowing()) {
            FloatLogger.log("FloatInitConf", "in localMenuItem need show ui is false!");
            return;
        }
        List<FloatingIconCallback.FloatingIconEvent> events = new ArrayList<FloatingIconCallback.FloatingIconEvent>();

        List entries = getEntries(pbean.getPkgname());
        // entries is never null here, because getEntries always returns a list.
        int size = entries.size();
        ExtraInfo entry = null;
        for (int i = 0; i < size; i++) {
            entry = (ExtraInfo) entries.get(i);
            // Overwrites the package name each entry got when it was built; the value is the same,
            // since getEntries received pbean's package name.
            entry.setPackageName(pbean.getPkgname());
            FloatingIconCallback.FloatingIconEvent event = null;
            // Entries keyed float_setting get no event and no show report, but they stay in the
            // list handed to setMenuList.
            if (!"float_setting".equals(entry.getKey())) {
                event = new FloatingIconCallback.FloatingIconEvent();
                event.key = entry.getMenuKey();
                event.title = entry.getTitle();
                event.iconUrl = entry.getIconUrl();
                event.objParam = entry;
                event.text = entry.getText();
                FloatLogger.log("FloatInitConf", "menuItem.key:" + event.key + "------------menuItem.text="
                        + event.text);
                event.floatFlag = entry.getFloatFlag();
                events.add(event);
                // One show event per displayed entry, named by its key, for example
                // 360FloatSdk_show_float_speedup.
                FloatEventReporter.report("360FloatSdk_show_" + entry.getKey(),
                        entry.getStatExtra(), this.context);
            }
        }
        // setMenuList receives the full entries list, while updateMenu receives only the built
        // events plus the current config.
        FloatAppChecker.getInstance().setMenuList(entries);
        if (floatIconController != null) {
            floatIconController.updateMenu(events, pbean, config);
        }
    }

    /**
     * True when no config is loaded or show_float is positive; a config whose icon block lacks
     * show_float holds -1 and hides the menu.
     */
    public boolean shouldShow() {
        return (config == null || config.showFloat > 0);
    }

    public void setConfig(FloatInfoRequest.FloatConfigResult config) {
        this.config = config;
    }

    /**
     * Server gates are used whenever the config has at least one; an empty or missing gate list
     * falls back to the local entries.
     */
    public boolean useLocalEntries() {
        if (config != null) {
            List gates = config.gates;
            if (gates != null && gates.size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts only results with retcode 0 and a non-empty package name; the key is not checked.
     */
    public ResultFilter gateFilter = new ResultFilter() {
        @Override
        public boolean accept(String pkgname, String key, int retcode) {
            if (retcode == 0 && !TextUtils.isEmpty(pkgname)) {
                return true;
            }
            return false;
        }
    };
}
