/*
 * Stores time points in milliseconds in the qpush_report_times preferences, keyed by strings such
 * as the PrefKey names, and answers whether a stored point falls today or whether enough seconds
 * have passed since it. markTime writes the current time; the checks only read.
 */
package com.qihoo.qpush.report.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

/**
 * 记录各类时间点（毫秒），判断是否为今天、是否已过了给定的秒数
 */
public class PrefUtil {
	public enum PrefKey {
		SurvivalSendDate, SurvivalSendTime, StartDate, LastSendDate, ControlUpdateTime
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("qpush_report_times", Context.MODE_PRIVATE);
	}

	public static boolean isToday(Context context, String key) {
		long time = prefs(context).getLong(key, 0);
		// A missing key reads as 0 and never counts as today.
		return time > 0 && DateUtils.isToday(time);
	}

	public static boolean isIntervalElapsed(Context context, String key, long seconds) {
		return isTimeElapsed(context, key, seconds);
	}

	public static boolean isTimeElapsed(Context context, String key, long seconds) {
		long time = prefs(context).getLong(key, 0);
		// The difference is taken as an absolute value, so a stored time in the future also
		// counts. A missing key reads as 0, which counts as elapsed for any interval shorter than
		// the current epoch time. Example: 600 seconds need a gap of at least 600000 ms.
		return Math.abs(System.currentTimeMillis() - time) >= seconds * 1000;
	}

	public static void markTime(Context context, String key) {
		prefs(context).edit().putLong(key, System.currentTimeMillis()).commit();
	}
}
