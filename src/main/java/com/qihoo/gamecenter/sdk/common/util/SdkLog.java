/*
 * Writes a debug message through DebugFlags under the "Sdk." prefix and SdkLog tag.
 */
package com.qihoo.gamecenter.sdk.common.util;

/**
 * SDK日志
 */
public class SdkLog {
	public static void log(String msg) {
		DebugFlags.logDebug("Sdk.", "SdkLog", msg);
	}
}
