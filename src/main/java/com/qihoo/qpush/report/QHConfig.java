/*
 * Global static mode switches, all off by default, with performance level 0. Each getter returns
 * its field directly and ignores any Context argument. The fields are public and mutable, so a
 * mode changes as soon as a field is assigned, with no other setup.
 */
package com.qihoo.qpush.report;

import android.content.Context;

/**
 * 统计SDK的运行模式开关
 */
public class QHConfig {
	public static boolean debugMode = false;
	public static boolean manualMode = false;
	public static boolean recorderMode = false;
	public static boolean betaVersion = false;
	public static boolean multiProcessMode = false;
	public static boolean backgroundUpload = false;
	/** 性能级别：2不缓存直接发送失败的事件，4为最低耗电 */
	public static int performanceLevel = 0;

	public static boolean isDebugMode(Context context) {
		return debugMode;
	}

	public static boolean isManualMode(Context context) {
		return manualMode;
	}

	public static boolean isRecorderMode() {
		return recorderMode;
	}

	/**
	 * The match is exact, so the default level 0 matches neither 2 nor 4.
	 */
	public static boolean isPerformanceLevel(int level) {
		return performanceLevel == level;
	}

	public static boolean isBetaVersion(Context context) {
		return betaVersion;
	}

	public static boolean isMultiProcessMode() {
		return multiProcessMode;
	}

	public static boolean isEnabledBackgroundUpload() {
		return backgroundUpload;
	}
}
