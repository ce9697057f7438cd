/*
 * Writes debug lines, with a throwable, to Logcat under one tag.
 */
package com.qihoo.antispam.utils;

import android.util.Log;

/**
 * 设备特征采集的日志
 */
public class Logger {
	private static final String TAG = "holmes";

	public static void log(Throwable t, String format, Object... args) {
		String msg;
		try {
			// A format that doesn't match its arguments falls back to the raw format text.
			msg = String.format(format, args);
		} catch (Throwable e) {
			msg = format;
		}
		Log.d(TAG, String.valueOf(msg), t);
	}

	public static void d(Throwable t, String msg) {
		Log.d(TAG, String.valueOf(msg), t);
	}
}
