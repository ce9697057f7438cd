/*
 * Singleton that decides whether the partner login path is enabled and launches its page. init
 * runs checkEnable, which enables the feature when the ro.build.uiversion property contains "360"
 * or when the app's channel name is in the set from CoolCloudChannelConfig, and it reports a stat
 * event for each match. updateFuncCodes uses a stored preference to assign the two function codes
 * to the qiku and qihoo sides. launchLoginPage sends an intent with the partner login URL to the
 * SDK activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.SystemPropertyWrap;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfigHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsHelper;

import java.util.Set;

public class CoolCloudLoginManager {

    public static CoolCloudLoginManager instance = new CoolCloudLoginManager();

    public Handler handler = null;

    public boolean coolCloudEnabled = false;

    /**
     * These two fields only ever hold 257 and 268, in one order or the other; updateFuncCodes
     * chooses the order.
     */
    public int qikuFuncCode = 257, qihooFuncCode = 268;

    public static CoolCloudLoginManager getInstance() {
        return instance;
    }

    private boolean isIn360OS() {
        String version = SystemPropertyWrap.getSystemProperty("ro.build.uiversion");
        if(!TextUtils.isEmpty(version)) {
            if(version.contains("360")) {
                return true;
            }
        }
        return false;
    }

    public void updateFuncCodes(Context context) {
        boolean qikuFirst = PrefsHelper.isQikuEnabled(context, true);
        // When the preference is on, qiku gets 268 and qihoo gets 257; otherwise the initial
        // values 257 and 268 are restored.
        if (qikuFirst) {
            qikuFuncCode = 268;
            qihooFuncCode = 257;
        } else {
            qikuFuncCode = 257;
            qihooFuncCode = 268;
        }
        Logger.debug(TAG, "qiku func code: ", Integer.valueOf(qikuFuncCode), " qihoo func code: ", Integer.valueOf(qihooFuncCode));
    }

    public void launchLoginPage(Context context) {
        if(context == null) {
            return;
        }
        final String url = LoginConfigHelper.getPartnerLoginUrl(context);
        Intent subIntent = new Intent();
        subIntent.putExtra("function_code", 2049);
        subIntent.putExtra("is_in_sdk_call", true);
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, so this extra is true only
        // in landscape.
        subIntent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == 2);
        subIntent.putExtra("page_url", url);
        subIntent.putExtra("page_from", "login");
        LoginModuleUtils.invokeSdkActivity(context, subIntent, null);
    }

    public boolean isEnabled() {
        return coolCloudEnabled;
    }

    private static final String TAG = "CoolCloudLoginManager";

    private void checkEnable(Context context) {
        Logger.debug(TAG, "init enable coolcloud login");
        boolean in360OS = false;
        if (this.isIn360OS()) {
            Logger.debug(TAG, "in 360OS");
            StatReporter.report(context, "360sdk_common_qiku_device_"+("init"));
            in360OS = true;
        }
        boolean inChannel = false;
        Set hashset=CoolCloudChannelConfig.getChannels(context);
        Logger.debug(TAG, "channel cfg: ", hashset);

        // The channel set is cached by CoolCloudChannelConfig, so after the first call this check
        // does not read preferences again.
        if (hashset != null && !hashset.isEmpty() && hashset.contains(DeviceUtil.getChannelName(context))) {
            Logger.debug(TAG, "in channel config");
            StatReporter.report(context, "360sdk_common_qiku_channel_"+("init"));
            inChannel = true;
        }
        // Either condition alone enables the feature. Both checks still run, so each matching stat
        // event is reported.
        coolCloudEnabled = in360OS || inChannel;
        Logger.debug(TAG, "coolcloud login enable: ", Boolean.valueOf(coolCloudEnabled), " !");

    }

    public void init(Context context) {
        Logger.debug(TAG, "init called!");
        // checkEnable runs before the support check, so isEnabled is set even when init returns
        // early and no Handler is created.
        checkEnable(context);

        if (!isCoolCloudSupported()) {
            Logger.debug(TAG, "need not init return!");
            return;
        }
        handler = new Handler();

        Logger.debug(TAG, "init call e");
    }

    public int getQihooFuncCode() {
        return qihooFuncCode;
    }

    public void onLoginResult(final Context context, final LoginResult loginResult) {
    }

    public void onSdkResult(ActivityHost activity, Intent intent) {
    }

    public boolean isCoolCloudSupported() {
        return false;
    }
}
