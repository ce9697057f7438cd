/*
 * Static helpers for binding: boolean preference flags, the random code, and the signed URL that
 * checks the SMS bind result. SmsBindPhoneTask calls getPluginInfo once and passes the same code
 * to buildCheckSmsUrl. The server can only match the SMS to the check request when both carry that
 * one code.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.bindutil;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

public class BindUtils {
	private static final String KEY_REFUSE_BIND = "gamecenter_sdk_plugin_key_refuse_bind";

	public static boolean isSettingEnabled(Context context, String profileKey) {
		return PrefsHelper.getBoolean(context, profileKey);
	}

	public static boolean isRefuseBind(Context context) {
		return PrefsHelper.getBoolean(context, KEY_REFUSE_BIND);
	}

	public static void setRefuseBind(Context context, boolean refuse) {
		PrefsHelper.putBoolean(context, KEY_REFUSE_BIND, refuse);
	}

	/**
	 * The context is ignored; the code comes from LoginModuleUtils.generateTenDigitId, so each
	 * call gives a fresh one.
	 */
	public static String getPluginInfo(Context context) {
		return LoginModuleUtils.generateTenDigitId();
	}

	public static String buildCheckSmsUrl(Context context, String randCode) {
		Map<String, String> params = new HashMap();
		params.put("method", "CommonAccount.checkSmsOpRes");
		params.put("op", "BDSJ");
		params.put("randCode", randCode);
		// Signed with the device id, the same id SmsBindPhoneTask signs into the SMS text.
		String signedUrl = SdkConfig.buildSignedUrl(params, DeviceUtil.getDeviceId(context));
		Logger.debug("BindUtils", new Object[]{"Gen Check sms bind Url: " + signedUrl});
		return signedUrl;
	}
}
