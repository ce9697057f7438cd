/*
 * Thin wrappers over DebugFlags that give every call the "Sdk." prefix. The debug-level aliases d,
 * debug, logDebug and log are interchangeable, as are e, error and logError; info and warn each
 * map to their own level.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

/*
 * SDK各模块的Debug输出辅助方式：第一个参数是tag，其余参数依次拼接为内容
 */
public class SdkLog {
	/**
	 * Passed as the first argument to every DebugFlags call here, which groups this module's
	 * output.
	 */
	private static final String prefix = "Sdk.";

	public static void d(String tag, Object... args) {
		DebugFlags.logDebug(prefix, tag, args);
	}

	public static void debug(String tag, Object... args) {
		DebugFlags.logDebug(prefix, tag, args);
	}

	public static void logDebug(String tag, Object... args) {
		DebugFlags.logDebug(prefix, tag, args);
	}

	public static void log(String tag, Object... args) {
		DebugFlags.logDebug(prefix, tag, args);
	}

	public static void info(String tag, Object... args) {
		DebugFlags.logInfo(prefix, tag, args);
	}

	public static void warn(String tag, Object... args) {
		DebugFlags.logWarn(prefix, tag, args);
	}

	public static void e(String tag, Object... args) {
		DebugFlags.logError(prefix, tag, args);
	}

	public static void error(String tag, Object... args) {
		DebugFlags.logError(prefix, tag, args);
	}

	public static void logError(String tag, Object... args) {
		DebugFlags.logError(prefix, tag, args);
	}
}
