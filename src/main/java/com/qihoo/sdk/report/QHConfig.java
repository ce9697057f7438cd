/*
 * Static switches for game SDK reporting. Debug mode, time-tick triggering, performance level,
 * location, the HTTP provider and certificate pins are public fields read through getters, and a
 * change affects every later read in the process. Manual and safe mode are instead stored through
 * PreferenceStore as long 1 or 0, so they persist across runs.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.base.DefaultHttpProvider;
import com.qihoo.sdk.report.base.PreferenceStore;

import java.util.Collection;
import java.util.Collections;

/**
 * 游戏SDK统计的运行模式与网络设置
 */
public class QHConfig {
	public static boolean debugMode = false;
	public static boolean disableTimeTickTrigger = false;
	public static int performanceLevel = 0;
	public static String latitude;
	public static String longitude;
	/**
	 * The host can replace it; DefaultHttpProvider is used until then.
	 */
	public static HttpBufferedProvider networkProvider = new DefaultHttpProvider();
	/** 证书公钥SHA-256（小写十六进制）；为空时不校验 */
	public static Collection<String> sslAuthCerts = Collections.emptyList();

	public static boolean isDebugMode(Context context) {
		// The context is ignored; only the static flag counts.
		return debugMode;
	}

	/** 手动模式：只在调用上传接口时上传（可由广播设置） */
	public static boolean isManualMode(Context context) {
		// A null context reads as off, and so does any stored value other than 1.
		return context != null && PreferenceStore.getLong(context, "manual_mode", 0) == 1;
	}

	/** 安全模式：不采集设备标识 */
	public static boolean isSafeModel(Context context) {
		return context != null && PreferenceStore.getLong(context, "safe_mode", 0) == 1;
	}

	public static void setDefaultManualModel(Context context, boolean enable) {
		// Stored as 1 or 0 so that the == 1 check in isManualMode sees it.
		PreferenceStore.put(context, "manual_mode", enable ? 1L : 0L);
	}

	public static void setDefaultSafeModel(Context context, boolean enable) {
		PreferenceStore.put(context, "safe_mode", enable ? 1L : 0L);
	}

	public static boolean isPerformanceLevel(int level) {
		return performanceLevel == level;
	}

	public static boolean isDisableTimeTickTrigger() {
		return disableTimeTickTrigger;
	}

	public static String getLatitude() {
		return latitude;
	}

	public static String getLongitude() {
		return longitude;
	}

	public static HttpBufferedProvider getNetworkProvider() {
		return networkProvider;
	}

	public static Collection<String> getSSLAuthCerts() {
		return sslAuthCerts;
	}
}
