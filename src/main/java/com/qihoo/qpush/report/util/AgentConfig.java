package com.qihoo.qpush.report.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.qpush.report.control.EventCallback;

/**
 * 统计SDK的配置：控制文件下发的各项值（SharedPreferences qpush_report_config）与应用上下文
 */
public class AgentConfig {
	/** 本SDK自身错误已记录的条数 */
	public static int errorCount = 0;
	/** 控制文件地址前缀：后接渠道名与".html" */
	public static String baseUrl = "https://dc.mobile-games.example/control/";
	private static Context cachedContext;

	private static SharedPreferences prefs(Context context) {
		return getAppContext(context).getSharedPreferences("qpush_report_config", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		cachedContext = getAppContext(context);
	}

	/** 每次启动记下启动日期 */
	public static void update(Context context) {
		PrefUtil.markTime(context, PrefUtil.PrefKey.StartDate.name());
	}

	public static Context getAppContext(Context context) {
		if (context == null) {
			return cachedContext;
		}
		Context app = context.getApplicationContext();
		return app != null ? app : context;
	}

	public static Context getCachedContext() {
		return cachedContext;
	}

	/** PolicyStore用的存储：与(Context...)形式读写的是同一份 */
	public static Context getPrefsName(Context context) {
		return getAppContext(context);
	}

	public static long getControlIntervalHours(Context context) {
		return prefs(context).getLong("control_interval", 24);
	}

	public static String getErrorFlags(Context context) {
		return prefs(context).getString("error_flags", "0");
	}

	public static String getReportFlags(Context context) {
		return getErrorFlags(context);
	}

	public static String getFilePath(Context context, String name) {
		return FileUtil.getDataDir(getAppContext(context)) + name;
	}

	public static EventCallback getSettings(Context context) {
		return new EventCallback(prefs(context).getLong("flags", -1));
	}

	public static EventCallback getSwitchConfig(Context context) {
		return getSettings(context);
	}

	/** 秒 */
	public static long getSurvivalInterval(Context context) {
		return prefs(context).getLong("background_interval", 8 * 60 * 60L);
	}

	/** 秒 */
	public static long getTickTolerance(Context context) {
		return 30;
	}

	public static String getVersionName() {
		try {
			return cachedContext.getPackageManager().getPackageInfo(cachedContext.getPackageName(), 0).versionName;
		} catch (Throwable e) {
			return "";
		}
	}

	/** 本设备在0..99中的分桶，按采样率决定是否上报 */
	private static long bucket(Context context) {
		return Math.abs((long) ReportUtil.getM2(context).hashCode()) % 100;
	}

	/** 按控制文件的采样率，本设备是否上报该类数据（未下发时上报） */
	public static boolean hasSampleRate(Context context, String type) {
		return bucket(context) < prefs(context).getLong("sample_" + type, 100);
	}

	public static boolean isInSamplingPlan(Context context, String plan) {
		return hasSampleRate(context, plan);
	}

	public static boolean shouldReport(Context context, String type) {
		return hasSampleRate(context, type);
	}

	public static long getMaxEvents(Context context) {
		return prefs(context).getLong("max_events", 100);
	}

	public static long getMaxStorage(Context context) {
		return prefs(context).getLong("max_storage", 50 * 1024 * 1024L);
	}

	/** 秒 */
	public static long getTimeout(Context context) {
		return prefs(context).getLong("timeout", 30);
	}

	/** 毫秒 */
	public static long getSessionTimeout(Context context) {
		return prefs(context).getLong("session_timeout", 30 * 1000L);
	}

	private static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static void setBackgroundInterval(Context context, long value) {
		putLong(context, "background_interval", value);
	}

	public static void setBufferSize(Context context, long value) {
		putLong(context, "buffer_size", value);
	}

	public static void setExpireHours(Context context, long value) {
		putLong(context, "expire_hours", value);
	}

	public static void setFallbackRate(Context context, long value) {
		putLong(context, "fallback_rate", value);
	}

	public static void setMaxEvents(Context context, long value) {
		putLong(context, "max_events", value);
	}

	public static void setMaxStorage(Context context, long value) {
		putLong(context, "max_storage", value);
	}

	public static void setPacketSize(Context context, long value) {
		putLong(context, "packet_size", value);
	}

	public static void setRetryPeriod(Context context, long value) {
		putLong(context, "retry_period", value);
	}

	public static void setRetryTimes(Context context, long value) {
		putLong(context, "retry_times", value);
	}

	public static void setSessionTimeout(Context context, long value) {
		putLong(context, "session_timeout", value);
	}

	public static void setTimeout(Context context, long value) {
		putLong(context, "timeout", value);
	}

	/** 控制文件的"l"开关位 */
	public static void setSessionId(Context context, long flags) {
		putLong(context, "flags", flags);
	}

	public static void setEventRate(Context context, String eventId, long rate) {
		putLong(context, "event_rate_" + eventId, rate);
	}

	public static void setSampleRate(Context context, String type, long rate) {
		putLong(context, "sample_" + type, rate);
	}
}
