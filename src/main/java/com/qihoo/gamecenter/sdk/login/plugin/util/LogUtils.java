/*
 * d and e forward to Logger.logDebug and logError and return their results unchanged.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * Logger 的另一个名字
 */
public class LogUtils {
	public static int d(String tag, Object... args) {
		return Logger.logDebug(tag, args);
	}

	public static int e(String tag, Object... args) {
		return Logger.logError(tag, args);
	}
}
