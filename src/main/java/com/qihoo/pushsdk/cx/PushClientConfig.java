/*
 * Static push client settings: a fixed SDK version string, a test-server switch that stays false
 * here, and the open-API flag read through SharePreferenceUtils.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;

import com.qihoo.pushsdk.utils.SharePreferenceUtils;

/**
 * 推送客户端配置
 */
public class PushClientConfig {
	private static final String SDK_VERSION = "1.0.0";
	private static boolean isTestServer = false;

	public static boolean isIsTestServer() {
		return isTestServer;
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static boolean isSupportOpenApi(Context context) {
		// The preference reads as true when it has never been written.
		return SharePreferenceUtils.getInstance(context).getSupportOpenApi();
	}
}
