/*
 * Thin wrappers that pass tag and message straight to android.util.Log at debug and info level.
 */
package com.qihoo.pushsdk.utils;

import android.util.Log;

/**
 * 推送SDK日志
 */
public class LogUtils {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
