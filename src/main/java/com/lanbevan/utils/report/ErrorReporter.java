package com.lanbevan.utils.report;

import android.util.Log;

/**
 * The module's run log: steps and error codes, written to Logcat under the tag given to init.
 */
public class ErrorReporter {

	private static String tag = "UpdateSDK";
	private static boolean enabled = true;

	public static void init(String t, boolean on) {
		tag = t;
		enabled = on;
	}

	public static void log(String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}

	public static void report(String msg) {
		log(msg);
	}

	public static void reportMessage(String msg) {
		log(msg);
	}

	public static void report(int code) {
		if (enabled) {
			Log.w(tag, "error " + code);
		}
	}

	public static void reportCode(int code) {
		report(code);
	}

	public static void reportError(int code) {
		report(code);
	}
}
