/*
 * Events go only to Logger.logDebug, with the event, a ": " separator and the value; logEvent just
 * calls log.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * 打点日志：登录和支付流程中的关键事件
 */
public class StatLogger {
	private static final String TAG = "StatLogger";

	public static void log(String event, String value) {
		Logger.logDebug(TAG, event, ": ", value);
	}

	public static void logEvent(String event, String value) {
		log(event, value);
	}
}
