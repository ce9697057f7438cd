/*
 * Reads two boolean switches from the private push_sdk_settings preferences of the application
 * context.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送SDK的设置（push_sdk_settings）：是否使用开放接口取IP列表、是否打开友盟推送
 */
public class SharePreferenceUtils {
	public static final String PREFS = "push_sdk_settings";
	private final SharedPreferences prefs;

	private SharePreferenceUtils(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Each call creates a new wrapper, but all wrappers read the same preference file.
	 */
	public static SharePreferenceUtils getInstance(Context context) {
		return new SharePreferenceUtils(context);
	}

	public boolean getSupportOpenApi() {
		// Defaults to true when the key was never written.
		return prefs.getBoolean("support_open_api", true);
	}

	public boolean getUmengOpenStatus() {
		// Defaults to false when the key was never written.
		return prefs.getBoolean("umeng_open", false);
	}
}
