/*
 * Turns a login module's JSON result into a callback payload for the hosting activity and
 * announces the end of login by broadcast. onLoginResult keeps the error code and, on success, the
 * access token and expiry, starts pay handling, then delivers the payload and finishes the
 * container. onLoginCancel may reset competition bulletin state, then sends the same broadcast.
 */
package com.qihoo.gamecenter.sdk.pay.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.login.plugin.modules.BaseLoginModule;
import com.qihoo.gamecenter.sdk.pay.modules.PayModuleHandler;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDialogManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinNotifier;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import app.json.JsonObject;

/**
 * 登陆回调桥
 */
public class LoginBridge extends BaseLoginModule {

    @Override
    public void onLoginResult(Activity container, String result) {
        // Created before the try so the finally block can always deliver it; an empty or null
        // result leaves it with no keys.
        JsonObject resultJson = new JsonObject();
        try {
            if (!TextUtils.isEmpty(result)) {
                JsonObject json = new JsonObject(result);
                int errorCode = Integer.valueOf(json.optInt("errno"));
            	resultJson.put("error_code", errorCode);
                JsonObject dataJson = json.getJSONObject("data");
                // Success needs both errno 0 and a data object; only then are the token fields
                // copied and pay handling started.
                if (errorCode == 0 && dataJson != null) {
                    String mAccessToken = dataJson.optString("access_token"); // access_token
                    String mExpiresIn = dataJson.optString("expires_in"); // expires_in

                    JsonObject resultData = new JsonObject();
                    resultData.put("access_token", mAccessToken);
                    resultData.put("expires_in", mExpiresIn);
                    resultJson.put("data", resultData);

                    PayModuleHandler payModuleHandler = new PayModuleHandler();
                    payModuleHandler.handle(container, loginData, null);
                } else {
                    // On failure the server's data object is passed through unchanged, or the data
                    // key holds an empty string when there is none.
                    if (dataJson == null) {
                        resultJson.put("data", "");
                    } else {
                        resultJson.put("data", dataJson);
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged; the callback still fires with whatever keys were set
            // before it, for example just error_code.
            PayModuleLog.logError("LoginBridge", e.toString());
        } finally {
            ((ActivityControlHost) container).execCallback(resultJson.toString());
            container.finish();
        }
        // Sent after the container is finished, tagged with its package name, and with
        // login_success set to true here and on cancel alike.
        Intent it = new Intent("action_login_finish");
        it.putExtra("packagename", container.getPackageName());
        CommonLog.logDebug("logout_from_apk","LoginBridge:isSucc1:" + true );
        it.putExtra("login_success", true);
        container.sendBroadcast(it);
        PayModuleLog.logInfo("LoginBridge","login finish broad cast sended! " + true);
    }

    @Override
    public void onLoginCancel(Activity container) {
    	// Plugin not running or main plugin older than version 900: reset bulletin state
    	if(!ApkPluggingManager.apkPluginIsWork()||ApkPluggingManager.getInstance().getMainPluginV()<900){
	        CompetitionBulletinManager.getInstance().notifyCancel(false, "登陆取消");
	        BulletinNotifier.getInstance().setEnabled(false);
	        BulletinDialogManager.getInstance().setShowing(false);
    	}
    	// Sent whether or not the bulletin state was reset above; unlike onLoginResult, the
    	// container is not finished here.
    	Intent it = new Intent("action_login_finish");
        it.putExtra("packagename", container.getPackageName());
        CommonLog.logDebug("logout_from_apk","LoginBridge:isSucc2:" + true);
        it.putExtra("login_success", true);
        container.sendBroadcast(it);
        PayModuleLog.logInfo("LoginBridge","login finish broad cast sended! " + true);
    }
}
