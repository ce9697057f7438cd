package com.qihoo.sdkplugging.stat;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.Map;

/**
 * Stand-in for the APK plugin host's statistics (com.qihoo.sdkplugging), which can't be had:
 * with no plugin host to send them to, events are only logged.
 */
public class PluginStat {
	public static void report(String event, Map params) {
		CommonLog.logDebug("PluginStat", event, " ", params);
	}

	public static void record(String event, Map params) {
		report(event, params);
	}
}
