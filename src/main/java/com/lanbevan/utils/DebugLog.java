/*
 * Each logcat tag is prefixed with the tag set through setTag, and output is written only while
 * setDebug(true) is in force. init and setInitialized only set the flag that assertTrue reports.
 */
package com.lanbevan.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logcat output of the update module, written only while debug is on.
 */
public class DebugLog {

	private static boolean debug = false;
	private static boolean initialized = false;
	private static String tag = "";

	public static void init(Context context) {
		initialized = true;
	}

	public static void setDebug(boolean enabled) {
		debug = enabled;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void setInitialized(boolean init) {
		initialized = init;
	}

	public static void setTag(String t) {
		tag = t == null ? "" : t;
	}

	public static void log(String t, String msg) {
		if (debug) {
			// With setTag("Upd") and t "Net", the tag is "UpdNet"; a null msg prints as "null".
			Log.d(tag + t, String.valueOf(msg));
		}
	}

	public static void d(String t, String msg) {
		log(t, msg);
	}

	// 调试时记录不应出现的情况
	public static void assertTrue(boolean condition) {
		if (!condition && debug) {
			// The Throwable only supplies a stack trace showing where the check failed; nothing is
			// thrown.
			Log.e(tag + "DebugLog", "assertion failed (initialized=" + initialized + ")", new Throwable());
		}
	}
}
