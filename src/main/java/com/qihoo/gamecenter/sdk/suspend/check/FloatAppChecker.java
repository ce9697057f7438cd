/*
 * Drives a floating icon menu inside the host app. init2 stores the context and activity and hides
 * any icon. It then runs SDK initialization on a worker thread and posts a float-config request
 * back to the calling thread. When that config arrives, it builds the icon callback, posts a show
 * message and registers a login receiver. Unless floatEnabled is set or a delay is pending, the
 * show message runs loadConfFromServer three seconds later, and its menu callback fills menuItems
 * and floatInfo before showGameUnionUi draws the icon. release tears state down, and the destroyed
 * flag makes late callbacks return early.
 */
package com.qihoo.gamecenter.sdk.suspend.check;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.StatConstants;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.suspend.launch.FloatActionLauncher;
import com.qihoo.gamecenter.sdk.suspend.core.init.SdkInitializer;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatInfoRequest;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatInitConf;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.GameUnionFloatingIconCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconMenu;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingMenuCallback;
import com.qihoo.gamecenter.sdk.suspend.log.SuspendLog;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinCenter;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinNotifier;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.utils.Utils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One object is normally reached through getInstance. The static fields below keep their values
 * across release, while the instance fields start fresh on a new object.
 */
public class FloatAppChecker {
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object.
     * Catching both Exception and Error means a failing step is only logged and does not stop
     * later messages.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case ON_SHOW_FLOAT_MSG:
                    SuspendLog.log("QAppCheck", "receive  ON_SHOW_FLOAT_MSG");
                    // sendShowMessage always stores a PackageEvent in obj. Any other type would
                    // throw ClassCastException, which the catch below logs.
                    PackageEvent pkg = (PackageEvent) msg.obj;
                    showFloatDelayed(pkg);
                    break;

                case RELOAD_FLOAT_MENU_ITEM_CONF:
                    SuspendLog.log("QAppCheck", "RELOAD_FLOAT_MENU_ITEM_CONF");
                    PackageEvent pkgevent = (PackageEvent) msg.obj;
                    reloadFloatMenu(pkgevent);
                    break;

                case ON_HIDE_FLOAT_MSG:
                    SuspendLog.log("QAppCheck", "ON_HIDE_FLOAT_MSG");
                    destroyHideUI();
                    break;

                case HIDE_UI_WITH_RUN_GAME:
                    SuspendLog.log("QAppCheck", "HIDE_UI_WITH_RUN_GAME");
                    PackageEvent pkgeventRun = (PackageEvent) msg.obj;
                    onRunGameHide(pkgeventRun);
                    break;

                default:
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                SuspendLog.log("QAppCheck", "ex: " + ex.toString());
            } catch (Error err) {
                err.printStackTrace();
                SuspendLog.log("QAppCheck", "err: " + err.toString());
            }
        }
    };
    /**
     * Replaced by onMenuReady. showGameUnionUi passes it to the icon and reads its iconUrl for
     * reporting.
     */
    public FloatInfoRequest.FloatConfigResult floatInfo = null;
    public GameUnionFloatingIconCallback floatWindow = null;
    public List menuList = null;

    public Context appContext = null;
    public Activity activity = null;
    public boolean autoShow = true;

    /**
     * Set false by init2 and true only after the delayed load in showFloatDelayed has run.
     */
    public boolean initDone = false;
    /**
     * A broadcast naming another package is dropped, but an empty or missing package name is
     * accepted. A show is triggered only when login succeeded and a token exists, while the plugin
     * status notification goes out for every accepted broadcast, success or failure.
     */
    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            boolean isSuccess = intent.getBooleanExtra("login_success", false);
            String pkg = intent.getStringExtra("packagename");
            SdkLog.log(PkgName, "   sender  pkg:" + pkg);
            // For example, sender "a.b" against our package "A.B" passes because the comparison
            // ignores case. Sender "x.y" returns here.
            if (!TextUtils.isEmpty(pkg) && !pkg.equalsIgnoreCase(FloatAppChecker.getInstance().getPackageName())) {
                SdkLog.log(PkgName, "broadcast sender pname is not this app's . sender  pkg:", pkg, " , curPkg:" + FloatAppChecker.getInstance().getPackageName());
                return;
            }

            String token = LoginInfo.getToken();
            if (isSuccess && !TextUtils.isEmpty(token)) {
                onLoginSuccess(context);
            }
            CommonLog.logDebug("logout_from_apk", "收到receive start:isSucc" + isSuccess);
            ApkPluggingManager.getInstance().notifyAllWorkPluginLoginStatusChange(isSuccess);

        }
    };
    /**
     * Static gate for drawing: showFloatDelayed sets it true and destroyHideUI sets it false.
     * showGameUnionUi draws nothing while it is false.
     */
    public static boolean unionShowing = false;
    /**
     * When true, showFloatDelayed returns before marking anything, so show messages have no
     * effect.
     */
    public static boolean floatEnabled = false;
    private static final String PkgName = "QAppCheck";
    public boolean destroyed = false;

    /**
     * Static list shared with the icon menu. It is emptied and nulled on hide and replaced when
     * onMenuReady fires.
     */
    public static List menuItems = null;

    public void setFloatEnabled(boolean enable) {
        floatEnabled = enable;
    }

    // 用以控制等待后台显示的逻辑
    public static boolean delayPending = false;

    /**
     * Every accepted call sets unionShowing, but only the first call in a three-second window
     * schedules a load. For example, a login broadcast arriving one second after the init show
     * message collapses into that single pending load instead of adding a second one.
     */
    private void showFloatDelayed(final PackageEvent pkg) {
        if (appContext == null || pkg == null)
            return;
        if (isFloatEnabled())
            return;
        unionShowing = true;
        if (delayPending == false) {
            delayPending = true;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // If release ran during the wait, the flag is still cleared so a later init
                    // can schedule again, and the load is skipped.
                    if (destroyed) {
                        delayPending = false;
                        return;
                    }
                    loadConfFromServer(pkg);
                    // Cleared after loadConfFromServer returns. The menu itself arrives later
                    // through its callback.
                    delayPending = false;
                    initDone = true;
                }
            }, 3 * 1000);
        }
    }

    /**
     * Routes through the handler so that showFloatDelayed runs on the handler's thread rather than
     * on the caller's. The timestamp is the current time in milliseconds as text.
     */
    private void sendShowMessage() {
        Message msg = new Message();
        msg.what = ON_SHOW_FLOAT_MSG;
        String timestamp = System.currentTimeMillis() + "";
        PackageEvent event = new PackageEvent();
        event.setPackageName(getPackageName());
        event.setTimestamp(timestamp);
        msg.obj = event;
        handler.sendMessage(msg);
    }

    /**
     * Returns the same flag as isUnionShowing, so the two checks in showGameUnionUi test one
     * value.
     */
    public boolean canShowUnion() {
        return isUnionShowing();
    }

    /**
     * These codes select the cases in handleMessage and must stay distinct.
     */
    private static final int ON_SHOW_FLOAT_MSG = 1;
    private static final int RELOAD_FLOAT_MENU_ITEM_CONF = 3;
    private static final int ON_HIDE_FLOAT_MSG = 2;
    private static final int HIDE_UI_WITH_RUN_GAME = 4;

    public boolean isUnionShowing() {
        return unionShowing;
    }

    public boolean isFloatEnabled() {
        return floatEnabled;
    }

    public static Set pendingPackages = new HashSet();
    public static Set handledPackages = new HashSet();

    private void clearPending() {

    }

    /**
     * instance is nulled so the next getInstance builds a new object, and destroyed is set on this
     * object so its pending delayed and async callbacks return early. The receiver is unregistered
     * only when a context was ever set. The plugin command is sent only when the plugin manager
     * reports it can work.
     */
    public void release() {
        destroyHideUI();
        clearPending();
        if (appContext != null)
            PersonalManager.unregisterReceiver(appContext, loginReceiver);
        instance = null;
        destroyed = true;
        BulletinCenter.getInstance().reset();
        BulletinManager.getInstance().release();
        BulletinNotifier.getInstance().setEnabled(true);
        CompetitionBulletinManager.getInstance().reset();
        if (ApkPluggingManager.getInstance().isPluginCanWork()) {
            ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 19, null);

        }
    }

    /**
     * The list is emptied in place before the reference is dropped, so any holder of the same list
     * object sees it empty. With menuItems null, showGameUnionUi returns early until onMenuReady
     * supplies a new list.
     */
    public void destroyHideUI() {
        unionShowing = false;
        if (menuItems != null)
            menuItems.clear();
        menuItems = null;
        SuspendLog.log(PkgName, "onMsgHideGameUnionUi destroyAndHide");
        if (activity != null && FloatingIconManager.forActivity(activity) != null)
            FloatingIconManager.forActivity(activity).destroy();
    }

    /**
     * The context argument is not used. Login success reuses the same show path as the end of
     * init.
     */
    private void onLoginSuccess(Context context) {
        SuspendLog.log(PkgName, "loginSuccess");
        sendShowMessage();
        Utils.notifyLoginSuccess();

    }

    public static FloatAppChecker instance = null;

    /**
     * Created lazily. After release nulls instance, the next call returns a new object whose
     * instance fields are back at their defaults.
     */
    public static FloatAppChecker getInstance() {
        if (instance == null)
            instance = new FloatAppChecker();
        return instance;
    }

    public void setIconVisible(boolean visible) {
        if (activity == null) {
            return;
        }
        FloatingIconManager.forActivity(activity).setVisible(visible);
    }

    /**
     * Draws only when unionShowing is set, a context exists and menuItems has at least one entry.
     * The pe argument is not read. After the show, three stat events are reported.
     */
    public void showGameUnionUi(PackageEvent pe) {
        SuspendLog.log(PkgName, "showGameUnionUi");
        if (isUnionShowing() && canShowUnion() && appContext != null) {
            if (menuItems == null || menuItems.size() <= 0) {
                return;
            }
            FloatingIconMenu.FloatingIconEvent callback = new FloatingIconMenu.FloatingIconEvent();
            callback.title = "更多";
            callback.visible = true;
            try {
                FloatingIconManager.forActivity(activity).show(menuItems, callback, floatWindow, floatInfo);
                if (appContext != null) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Reports an empty icon URL when no config has been received yet.
                    map.put("iconurl", floatInfo != null ? floatInfo.iconUrl : "");
                    StatReporter.report(appContext, "360sdk_support_base_floaticon_show", map);
                    StatReporter.report(appContext, StatConstants.FLOAT_ICON_SHOW, map);

                    HashMap<String, String> floatTotalMap = new HashMap<String, String>();
                    floatTotalMap.put("from", "base_icon");
                    StatReporter.report(activity, "360sdk_support_floaticon_show_total", floatTotalMap);
                }
            } catch (Throwable e) {
                ToastUtil.showBottomToast(appContext, "由于activity初始化未完成，导致浮窗无法显示!");
            }
        }
    }

    /**
     * A null argument keeps the previously stored context or activity. appContext must be assigned
     * before loadSdkInfo and checkManifestConfig, which read it. destroyHideUI then resets
     * unionShowing and menuItems, so a re-init starts with the icon hidden.
     */
    public void init2(final Context context, Activity act2) {
        SuspendLog.log(PkgName, " come to QAppCheck init().");
        //app
        if (context != null) {
            appContext = context;
        }
        //activity
        if (act2 != null) {
            activity = act2;
        }

        destroyed = false;
        initDone = false;
        loadSdkInfo();
        checkManifestConfig();
        FloatingIconManager.forActivity(activity);

        // 先隐藏图标
        destroyHideUI();
        // The no-argument Handler needs a Looper on the calling thread, so init2 must be called
        // from such a thread, for example the main thread. The float request is posted back to
        // that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {

            @Override
            public void run() {

                SdkInitializer.initialize(appContext);

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        FloatInfoRequest.requestFloatInfo(context,
                                new FloatInfoRequest.FloatInfoCallback() {

                                    @Override
                                    public void onResult(FloatInfoRequest.FloatConfigResult config) {
                                        SuspendLog.log(PkgName, "---------------------------4------------------ FloatInfoRequest.asyncHandle:"
                                                + destroyed + "   [FloatInfos:"
                                                + (config != null ? config.gates.size() : "null") + "]");
                                        // A release that happens between the request and the reply
                                        // skips setting the config, creating the callback and
                                        // registering the receiver.
                                        if (destroyed)
                                            return;

                                        FloatInitConf.getInstance().setConfig(config);

                                        floatWindow = new GameUnionFloatingIconCallback(appContext);
                                        sendShowMessage();
                                        // The login receiver is registered only after the config
                                        // has arrived. release unregisters it.
                                        PersonalManager.registerReceiver(appContext, loginReceiver);
                                    }

                                });

                    }

                });
            }
        })
                .start();
        SuspendLog.log(PkgName, "---------  init  end -------------.");
    }

    /**
     * This path skips the three-second delay and the floatEnabled check, and it does not set
     * unionShowing. If the UI was hidden, showGameUnionUi therefore draws nothing.
     */
    private void reloadFloatMenu(PackageEvent pkg) {
        if (appContext == null)
            return;
        loadConfFromServer(pkg);
    }

    public List getMenuList() {
        return menuList;
    }

    public void setMenuList(List ml) {
        this.menuList = ml;
    }

    public FloatInfoRequest.FloatConfigResult getFloatInfo() {
        return floatInfo;
    }

    /**
     * With no context, this returns an empty string. loginReceiver then drops any broadcast that
     * carries a non-empty package name.
     */
    public String getPackageName() {
        if (appContext == null) return "";
        return appContext.getPackageName();
    }

    private void onRunGameHide(PackageEvent pe) {
    }

    /**
     * The current icon is destroyed first, so the menu disappears until onMenuReady stores the new
     * items and config and draws again. A release before the callback leaves the fields untouched.
     */
    public void loadConfFromServer(PackageEvent pe) {
        SuspendLog.log(PkgName, "loadConfFromServer destroyAndHide");
        FloatingIconManager.forActivity(activity).destroy();
        FloatInitConf.getInstance().init(appContext, pe, new FloatingMenuCallback() {

            @Override
            public void onMenuReady(List items, PackageEvent pe, FloatInfoRequest.FloatConfigResult floatConf) {
                if (destroyed) {
                    return;
                }
                SuspendLog.log(PkgName, "loadConfFromServer onMenuConfReady");
                menuItems = items;
                floatInfo = floatConf;

                showGameUnionUi(pe);  //根据以上 三个变量，显示悬浮窗
            }
        });
    }

    public void showMessage(String msg) {
        if (activity != null) {
            FloatingIconManager.forActivity(activity).setMessage(msg);
        }

    }

    // Shows the error, then crashes the app two seconds later.
    private void showErrorToast(final Handler handler, final String erroInfo) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                ToastUtil.showBottomToastWithDuration(appContext, erroInfo, 1);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        throw new RuntimeException(erroInfo);
                    }
                }, 2000);
            }
        });
    }

    // Reports components of the old suspend SDK that are still declared in the manifest.
    public void checkManifestConfig() {
        // Created on the calling thread so that the worker can post the error toast back to it.
        final Handler handler = new Handler();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // An empty errorMsg means nothing was found. The first match wins: services are
                // checked before activities, and activities before receivers. Each later stage is
                // skipped once a message is set.
                String errorMsg = "";
                try {
                    PackageManager pm = appContext.getPackageManager();
                    if (pm != null) {
                        // The three flags fill the services, activities and receivers arrays. A
                        // lookup failure is caught below and leaves errorMsg empty.
                        PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(),
                                PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);
                        if (pi != null) {
                            ServiceInfo[] serviceInfos = pi.services;
                            ActivityInfo[] activities = pi.activities;
                            ActivityInfo[] receivers = pi.receivers;
                            // 检测service
                            if (serviceInfos != null && serviceInfos.length > 0) {
                                for (ServiceInfo si : serviceInfos) {
                                    if (si != null) {
                                        if ("com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService".equals(si.name)) {
                                            errorMsg = "检测到com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService！";
                                            break;
                                        }
                                        if ("com.qihoo.gamecenter.sdk.suspend.local.QLocalService".equals(si.name)) {
                                            errorMsg = "检测到com.qihoo.gamecenter.sdk.suspend.local.QLocalService！";
                                            break;
                                        }
                                    }
                                }
                            }
                            // 检测activity
                            if (TextUtils.isEmpty(errorMsg)) {
                                if (activities != null && activities.length > 0) {
                                    for (ActivityInfo ai : activities) {
                                        if (ai != null && "com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity".equals(ai.name)) {
                                            errorMsg = "检测到com.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity！";
                                            break;
                                        }
                                    }
                                }
                            }
                            // 检测receiver
                            if (TextUtils.isEmpty(errorMsg)) {
                                if (receivers != null && receivers.length > 0) {
                                    for (ActivityInfo ai : receivers) {
                                        if (ai != null && "com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver".equals(ai.name)) {
                                            errorMsg = "检测到com.qihoo.gamecenter.sdk.suspend.local.QBootReceiver！";
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    SdkLog.logError(PkgName, "checkManifestCfg error!", e.getLocalizedMessage());
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    // The found component is prefixed, and then all four names to remove are
                    // listed, whichever one matched.
                    errorMsg = "SDK配置错误：" + errorMsg + "\n需要去掉Manifest中如下组件的相关配置："
                            + "\ncom.qihoo.gamecenter.sdk.suspend.remote.QRemoteService"
                            + "\ncom.qihoo.gamecenter.sdk.suspend.local.QLocalService"
                            + "\ncom.qihoo.gamecenter.sdk.suspend.personal.PersonalActivity"
                            + "\ncom.qihoo.gamecenter.sdk.suspend.local.QBootReceiver";
                    showErrorToast(handler, errorMsg);
                }
            }
        }).start();
    }

    /**
     * The callback checks appContext again and launches only when the reply has a non-empty
     * redTip.
     */
    public void loadSdkInfo() {
        if (appContext == null) {
            return;
        }

        SdkInfoRequest.requestSdkInfo(appContext, new SdkInfoRequest.Callback() {

            @Override
            public void onResult(SdkInfoRequest.SdkInfo config) {
                if (appContext == null)
                    return;
                if (config == null || TextUtils.isEmpty(config.redTip))
                    return;
                FloatActionLauncher.launch(appContext, config.redTip);
            }
        });
    }

    /**
     * Builds the same kind of event as sendShowMessage but reloads directly on the calling thread,
     * bypassing the handler and its delay.
     */
    public void requestReload() {
        String timestamp = System.currentTimeMillis() + "";
        PackageEvent packageEvent = new PackageEvent();
        packageEvent.setPackageName(getPackageName());
        packageEvent.setTimestamp(timestamp);
        reloadFloatMenu(packageEvent);
    }
}
