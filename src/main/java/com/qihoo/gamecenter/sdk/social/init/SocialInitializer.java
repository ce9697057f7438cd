/*
 * Handles the JSON result of a login and returns the result string. When errno is 0, it launches
 * follow-up modules through the activity launcher or the module launcher and re-serializes the
 * JSON. Otherwise it switches off the competition bulletin components, unless a new enough APK
 * plugin is running. In every case it broadcasts action_login_finish with the package name and the
 * success flag, then starts a background thread.
 */
package com.qihoo.gamecenter.sdk.social.init;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.PluginBaseConfig;
import com.qihoo.gamecenter.sdk.social.core.config.SocialLog;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinCache;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinHelper;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import app.json.JsonObject;

/**
 * 初始化。
 */
public class SocialInitializer {

    /**
     * 初始化。
     *
     * @param context activity
     * @param res     登录活动返回值
     * @param intent  intent
     * @return 处理后的登录结果
     */
    public static String initFromLoginResult(Context context, String res, Intent intent) {
        SocialLog.log("SocialInitializer", "initFromLoginResult Entry! res = ", res);
        boolean isSucc = false;
        try {
            JsonObject js = new JsonObject(res);
            // A missing errno reads as -1, so a response without it counts as failure.
            int errno = js.optInt("errno", -1);
            if (errno == 0) {
                isSucc = true;
                // isSucc is set before the modules are launched, so if launching throws, success
                // is still broadcast while the original string is returned.
                initOtherModules(context, intent, js);
                // On success the result is rewritten from the parsed object; on failure or a parse
                // error the input string is returned unchanged.
                res = js.toString();
            }
        } catch (Exception e) {
            SocialLog.log("SocialInitializer", "initFromLoginResult error!", e);
        }

        //通知竞猜模块登录状态
        if (!isSucc) {
            // The plugin counts as new only when the plugin host works and the main plugin version
            // is at least 900; only otherwise are the bulletin parts switched off.
            boolean isNewApk = ApkPluggingManager.apkPluginIsWork() && ApkPluggingManager.getInstance().getMainPluginV() >= 900;
            if (!isNewApk) {
                CompetitionBulletinManager.getInstance().setLoginState(false, "未登录");
                BulletinHelper.getInstance().setEnabled(false);
                BulletinCache.getInstance().setEnabled(false);
            }
        }

        Intent loginIntent = new Intent("action_login_finish");
        loginIntent.putExtra("packagename", context.getPackageName());
        CommonLog.logDebug("logout_from_apk", "SocialInitializer:isSucc"+ isSucc);
        loginIntent.putExtra("login_success", isSucc);
        context.sendBroadcast(loginIntent);
        SocialLog.log("SocialInitializer", "login finish broadcast sended! ", isSucc);
        // The thread is started whatever the outcome of the login.
        startWorkerThread(context);
        return res;
    }

    public static void startWorkerThread(Context context) {
        new Thread() {

            @Override
            public void run() {
                super.run();
            }
        }.start();
    }


    public static void initOtherModules(Context context, Intent intent, JsonObject json) {
        CommonLog.logDebug("start_pay_test", "otherModuleInit start:intent=" + intent);
        // The global plugin-mode flag decides whether the activity launcher or the module launcher
        // handles the intent.
        if (!PluginBaseConfig.isPluginMode) {
            new ActivityLauncher().launch(context, intent, null);
        } else {
            ModuleLauncher.launch(context, intent);
        }
    }

}
