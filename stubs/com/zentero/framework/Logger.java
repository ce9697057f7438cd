package com.zentero.framework;

import android.util.Log;

/**
 * Stand-in for the coin-pay library's logger: writes to the Android log.
 */
public class Logger {
	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static void log(String tag, String message, Throwable e) {
		Log.d(tag, message, e);
	}
}
