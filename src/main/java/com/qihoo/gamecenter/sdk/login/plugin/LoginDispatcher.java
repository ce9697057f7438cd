/*
 * Routes login function codes either to an external APK plugin or to local handlers and modules.
 * execute tries the plugin route, then the anti-addiction route, then picks a LaunchHandler by
 * code. startOutSDK runs inside a host Activity: it drops a repeated launch, tries the plugin
 * route, reports a start statistic, then picks a LaunchCallback module by code. Static fields hold
 * the last Activity, code and orientation, plus the last intent and callback handed to the plugin,
 * and are shared by every instance.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.Launcher;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.ActivationCodeLayer;
import com.qihoo.gamecenter.sdk.login.plugin.profile.ProfileModule;
import com.qihoo.gamecenter.sdk.login.plugin.handler.ContextLoginHandler;
import com.qihoo.gamecenter.sdk.login.plugin.handler.PluginLoginHandler;
import com.qihoo.gamecenter.sdk.login.plugin.handler.SimpleLoginHandler;
import com.qihoo.gamecenter.sdk.login.plugin.modules.AccountModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.DefaultModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.ExitModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.InitModule;
import com.qihoo.gamecenter.sdk.login.plugin.modules.RegisterModule;
import com.qihoo.gamecenter.sdk.login.plugin.util.AntiAddictionUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.replace.InterfaceReplacer;
import com.qihoo.sdkplugging.stat.PluginStat;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LoginDispatcher implements IDispatcher {
    /**
     * Held weakly so a finished Activity can still be collected; startOutSDK reads it to detect a
     * repeated launch.
     */
    public static WeakReference activityRef = new WeakReference(null);

    public static int lastFunctionCode = 0;
    public static int lastOrientation = 2;

    /**
     * Compatible only when the main plugin reports a version of at least 590.
     */
    private boolean isMainPluginCompatible() {
        int mainPluginV = ApkPluggingManager.getInstance().getMainPluginV();
        CommonLog.logDebug("DispatcherLogin","主插件的版本号："+mainPluginV);
        if(mainPluginV >= 590){
            return true;
        }
        return false;
    }


    private boolean isLoginWithPluginEnabled() {
        try {
            return ApkPluggingManager.getInstance().isDoLoginWithPlugin();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only codes 257 and 258 qualify, and only while both the plugin version check and the plugin
     * login switch allow it.
     */
    private boolean isPluginLoginCode(int functionCode) {
        if (!isMainPluginCompatible()) {//兼容性
            return false;
        }
        if(!isLoginWithPluginEnabled()){
            return false;
        }
        if (257 != functionCode
                && 258 != functionCode) {
            return false;
        }
        return true;
    }

    /**
     * The intent and callback last sent to the plugin, kept in static fields so other code can
     * reach them after the command goes out; every plugin login overwrites them.
     */
    public static Intent pendingIntent = null;
    public static IDispatcherCallback callback = null;
    /**
     * Returns false with no side effects when the plugin is not working or the code does not
     * qualify. Otherwise it caches the intent and callback, sends them as [intent, callback]
     * through doPluggingCommand and returns true so the caller stops.
     */
    private boolean tryPluginLogin(Context ctx, int functionCode, Intent param, IDispatcherCallback callBack) {
        CommonLog.logDebug("DispatcherLogin","==========母包中====pluginLoginOk()=============");
        if(!ApkPluggingManager.apkPluginIsWork() || !isPluginLoginCode(functionCode)){
            return false;
        }
        try {
            callback = callBack;
            CommonLog.logDebug("DispatcherLogin","母包中缓存 intent  pluginLoginOk() callback="+callback);
            pendingIntent = param;
            CommonLog.logDebug("DispatcherLogin","母包中缓存 intent  pluginLoginOk() intent="+pendingIntent);
        }catch (Exception e){}
        ArrayList<Object> args = new ArrayList<Object>();
        args.add(param);
        args.add(callBack);
        ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 50030, args);
        return true;
    }

    @Override
    public void execute(Context ctx, int functionCode, Intent param, IDispatcherCallback callBack) {
        Logger.logVerbose("DispatcherLogin", "execute() called, functionCode is " + functionCode);
        Logger.logVerbose("DispatcherLogin", "execute() called, param is " + param.getExtras().toString());

        // The order matters: a qualifying 257 goes to the plugin here and never reaches
        // SimpleLoginHandler below.
        if (tryPluginLogin(ctx, functionCode, param, callBack)) //登录优先判断是否需要插件登陆流程
            return;

        CommonLog.logDebug("main_query_antandition","Login execute："+functionCode);
        if (AntiAddictionUtil.tryAntiAddictionLogin(ctx, functionCode, param, callBack)) { //插件网关交给防沉迷处理
            CommonLog.logDebug("main_query_antandition","Login 使用的是防沉迷插件："+ functionCode);
            return;
        }

        Launcher.LaunchHandler launchHandler = null;
        switch (functionCode) {
            case 257:
                launchHandler = new SimpleLoginHandler();
                break;

            case 265:
                launchHandler = new PluginLoginHandler(ctx);
                break;
            case 267:
                launchHandler = new ContextLoginHandler(ctx);
                break;
            // Handled in place by InterfaceReplacer, so launchHandler stays null and nothing is
            // launched afterwards.
            case 2052:

                InterfaceReplacer.replace(param, callBack);

                CommonLog.logDebug("654okhttp","防沉迷（母体-10）：【替换接口，看函数返回值是否一致】");

                break;
            // Unknown codes are only logged; the callback is never invoked.
            default:
                Logger.logDebug("DispatcherLogin", "Unrecognized execute function code: " + functionCode);
                break;
        }

        if (launchHandler != null) {
            launchHandler.launch(ctx, param, callBack);
        }
    }

    @Override
    public void startOutSDK(ActivityHost activityHost, int functionCode, Intent intent) {
        Logger.logVerbose("DispatcherLogin", "startOutSDK() called, functionCode is " + functionCode);
        Logger.logVerbose("DispatcherLogin", "startOutSDK() called, param is " + intent.getExtras().toString());
        // If the code and orientation match the previous launch and the previous Activity is still
        // alive and not finishing, the new host is finished and nothing runs. A rotation changes
        // the orientation, so a recreated Activity proceeds. Otherwise this host becomes the
        // recorded one.
        synchronized (activityRef) {
            Activity activity = (Activity) activityRef.get();
            int orientation = ((Activity) activityHost).getResources().getConfiguration().orientation;
            if ((lastFunctionCode == functionCode) && (activity != null) && !activity.isFinishing() && (lastOrientation == orientation)) {
                ((Activity) activityHost).finish();
                return;
            }
            lastFunctionCode = functionCode;
            activityRef = new WeakReference((Activity) activityHost);
            lastOrientation = orientation;
        }

        if (activityHost != null && activityHost instanceof Activity) {
            Activity activity = (Activity)activityHost;
            // The callback is looked up by the intent's id, which defaults to 0. On plugin success
            // it is removed from the registry and the host is finished, because the plugin takes
            // over.
            long callbackId = intent.getLongExtra("callback_id", 0);
            if (tryPluginLogin(activity, functionCode, intent, CallbackRegistry.getCallback(callbackId))) {
                CallbackRegistry.removeCallback(callbackId);
                activity.finish();
                return;
            }

            // The start statistic is reported only when the plugin route was not taken.
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("from","host");
            PluginStat.report("login_start",map);
        }

        Launcher.LaunchCallback launcher = null;
        switch (functionCode) {
            case 257:
            // Codes 257, 258 and 268 all start InitModule; 257 and 258 arrive here only after the
            // plugin route declined them.
            case 258:
            case 268:
                launcher = new InitModule();
                break;
            case 259:
                launcher = new AccountModule();
                break;
            case 260:
                launcher = new RegisterModule();
                break;
            case 263:
                launcher = new DefaultModule();
                break;
            case 269:
                launcher = new ExitModule();
                break;
            case 270:
                launcher = new ActivationCodeLayer();
                break;
            case 271:
                launcher = new ProfileModule();
                break;
            default:
                Logger.logDebug("DispatcherLogin", "Unrecognized function code: " + functionCode);
                break;
        }

        // For an unknown code the host Activity stays open and nothing runs in it.
        if (launcher != null)
            launcher.run(activityHost, intent);
    }
}
