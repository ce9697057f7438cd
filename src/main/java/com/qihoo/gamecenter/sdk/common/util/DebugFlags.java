/*
 * Process-wide debug switches and a log wrapper: init sets enabled from a string, and every logX
 * method checks enabled except logError. Tags are formed by joining prefix and tag, and message
 * parts are concatenated without separators. isTestMode, isTestEnv and isDebugMode all read
 * testMode.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.util.Log;

/**
 * SDK的调试开关与日志输出
 */
public class DebugFlags {
	/** 调试日志开关，默认关闭 */
	public static boolean enabled = false;
	public static boolean debugEnabled = false;
	public static boolean isDebug = false;
	public static boolean DEBUG = false;
	/** 统计调试参数st的开关 */
	public static boolean isStEnabled = false;
	/** 测试环境开关（测试服务器地址） */
	public static boolean testMode = false;

	public static boolean isTestMode() {
		return testMode;
	}

	public static boolean isTestEnv() {
		return testMode;
	}

	public static boolean isDebugMode() {
		return testMode;
	}

	/** debug为"true"时打开调试日志 */
	public static void init(Context context, String debug) {
		// Case-insensitive, e.g. "TRUE" enables logging; null or any other text turns it off.
		enabled = "true".equalsIgnoreCase(debug);
	}

	public static void debug(String prefix, String tag, Object... args) {
		logDebug(prefix, tag, args);
	}

	public static void info(String prefix, String tag, Object... args) {
		logInfo(prefix, tag, args);
	}

	public static void error(String prefix, String tag, Object... args) {
		logError(prefix, tag, args);
	}

	public static void log(String tag, String msg) {
		logDebug("", tag, msg);
	}

	public static void logWithPrefix(String prefix, String tag, String msg) {
		logDebug(prefix, tag, msg);
	}

	public static int logVerbose(String prefix, String tag, Object... args) {
		// Returns Log's result when logging is on, else 0 without building the message; prefix
		// "Sdk." with tag "Net" gives the tag "Sdk.Net".
		return enabled ? Log.v(prefix + tag, join(args)) : 0;
	}

	public static int logDebug(String prefix, String tag, Object... args) {
		return enabled ? Log.d(prefix + tag, join(args)) : 0;
	}

	public static int logInfo(String prefix, String tag, Object... args) {
		return enabled ? Log.i(prefix + tag, join(args)) : 0;
	}

	public static int logWarn(String prefix, String tag, Object... args) {
		return enabled ? Log.w(prefix + tag, join(args)) : 0;
	}

	/** 错误总是输出 */
	public static int logError(String prefix, String tag, Object... args) {
		return Log.e(prefix + tag, join(args));
	}

	private static String join(Object... args) {
		StringBuilder sb = new StringBuilder();
		// A null varargs array gives an empty message.
		if (args != null) {
			for (Object o : args) {
				// Throwables become full stack traces; other values use String.valueOf, so null
				// prints "null" and join("code ", 5) gives "code 5".
				sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
			}
		}
		return sb.toString();
	}
}
