/*
 * Holds the application context for game SDK reporting and reads its settings from
 * PreferenceStore: control flags, protocol versions, per-app send counts and the SDK's own log
 * level. init stores a context only the first time it is given a non-null one, so later calls
 * change nothing. Getters that rely on the stored context return defaults or empty strings until
 * init has run.
 */
package com.qihoo.sdk.report.base;

import android.content.Context;

import com.qihoo.sdk.report.config.ControlFlag;

import java.util.TimeZone;

/**
 * 游戏SDK统计的配置：应用上下文、控制开关、协议版本、发送次数
 */
public class ConfigHelper {
	/** 超时任务的上报地址 */
	public static String url = "https://dc.mobile-games.example/upload";
	/**
	 * volatile, so a context stored by init on one thread is seen by readers on other threads.
	 */
	private static volatile Context appContext;

	public static void init(Context context) {
		if (appContext == null && context != null) {
			appContext = context.getApplicationContext();
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Context resolveContext(Context context) {
		// When getApplicationContext gives null, the given context is used instead.
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** PreferenceStore用的存储 */
	public static Context getConfig(Context context) {
		return resolveContext(context);
	}

	public static ControlFlag getControlFlag(Context context) {
		// With no flags stored, the value is -1, which has every bit set.
		return new ControlFlag(PreferenceStore.getLong(getConfig(context), "control_flags", -1));
	}

	public static String getLibVersion() {
		return "2.16.7";
	}

	/** 本SDK自身错误上报的开关位 */
	public static String getLogLevel() {
		// Without a context the level is "0", and no bit check in isFlagSet passes on it.
		return appContext == null ? "0" : PreferenceStore.getString(appContext, "log_level", "0");
	}

	public static String getReportFlags() {
		return getLogLevel();
	}

	/** 依次尝试的协议版本，每位一个（1或2） */
	public static int getProtocolVersion(Context context) {
		return (int) PreferenceStore.getLong(getConfig(context), "protocol_version", 2);
	}

	public static long getSendTimes(Context context, String appKey) {
		// Counted per app key: for example, app key "k1" is stored under "send_times_k1".
		return PreferenceStore.getLong(getConfig(context), "send_times_" + appKey, 0);
	}

	public static void setSendTimes(Context context, long times, String appKey) {
		PreferenceStore.put(getConfig(context), "send_times_" + appKey, times);
	}

	/** 时区偏移（小时） */
	public static int getTimeZoneOffset() {
		// The raw offset ignores daylight saving, and integer division drops partial hours, so
		// UTC+5:30 gives 5.
		return TimeZone.getDefault().getRawOffset() / 3600000;
	}

	public static String getVersion() {
		return getVersionName();
	}

	public static String getVersionName() {
		try {
			// Before init, appContext is null and the resulting exception yields an empty string.
			return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (Throwable e) {
			return "";
		}
	}
}
