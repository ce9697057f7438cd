/*
 * Each method forwards to DebugFlags, passing the fixed LoginModule. prefix along with the tag and
 * arguments. log, debug and d all reach logDebug; error and e reach logError.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

/**
 * 登录插件的Debug输出（与CommonLog同一开关）
 */
public class Logger {
	private static final String PREFIX = "LoginModule.";

	/**
	 * Reads DebugFlags.enabled on each call, so the answer follows that flag as it changes.
	 */
	public static boolean isLogEnabled() {
		return DebugFlags.enabled;
	}

	public static int logVerbose(String tag, Object... args) {
		return DebugFlags.logVerbose(PREFIX, tag, args);
	}

	public static int logDebug(String tag, Object... args) {
		return DebugFlags.logDebug(PREFIX, tag, args);
	}

	public static int logError(String tag, Object... args) {
		return DebugFlags.logError(PREFIX, tag, args);
	}

	public static int log(String tag, Object... args) {
		return logDebug(tag, args);
	}

	public static int debug(String tag, Object... args) {
		return logDebug(tag, args);
	}

	public static int d(String tag, Object... args) {
		return logDebug(tag, args);
	}

	public static int error(String tag, Object... args) {
		return logError(tag, args);
	}

	public static int e(String tag, Object... args) {
		return logError(tag, args);
	}
}
