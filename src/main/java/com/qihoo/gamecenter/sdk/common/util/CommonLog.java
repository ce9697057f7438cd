/*
 * Thin wrappers that send each log level to DebugFlags under the fixed "CommonModule." tag and
 * pass back DebugFlags' int result. isLogEnabled exposes DebugFlags.enabled, which callers can
 * check before building costly messages.
 */
package com.qihoo.gamecenter.sdk.common.util;

/*
 * CommonModule的Debug输出辅助方式
 */
public class CommonLog { 
	private static String tag = "CommonModule.";
	
	public static int logVerbose(String format, Object ... args) {
		return DebugFlags.logVerbose(tag, format, args);
	}
	
	public static int logDebug(String format, Object ... args) {
		return DebugFlags.logDebug(tag, format, args);
	}
	
	public static int logInfo(String format, Object ... args) {
		return DebugFlags.logInfo(tag, format, args);
	}
	
	public static int logWarn(String format, Object ... args) {
		return DebugFlags.logWarn(tag, format, args);
	}
	
	public static int logError(String format, Object ... args) {
		return DebugFlags.logError(tag, format, args);
	}
	
	public static boolean isLogEnabled() {
		return DebugFlags.enabled;
	}
}
