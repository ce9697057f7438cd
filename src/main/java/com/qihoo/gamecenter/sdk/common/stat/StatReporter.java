/*
 * Every report, onEvent and reportX overload funnels into report(context, event, params), which
 * writes one info-level log line; the context is never read. buildParams, buildAttrs and
 * errorParam build single-entry maps for the params argument.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件上报（写入日志，标签 StatReporter）
 */
public class StatReporter {
	public static void report(Context context, String event) {
		report(context, event, null);
	}

	public static void onEvent(Context context, String event) {
		report(context, event, null);
	}

	public static void onEvent(Context context, String event, Map params) {
		report(context, event, params);
	}

	public static void reportEvent(Context context, String event) {
		report(context, event, null);
	}

	public static void reportStat(Context context, String event) {
		report(context, event, null);
	}

	public static void reportEventWithAttrs(Context context, String event, Map attrs) {
		report(context, event, attrs);
	}

	/**
	 * Returns a new mutable map, so callers may add more entries before reporting.
	 */
	public static HashMap<String, String> buildParams(String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		return map;
	}

	public static HashMap<String, String> buildAttrs(String reason) {
		return buildParams("reason", reason);
	}

	public static HashMap<String, String> errorParam(String msg) {
		return buildParams("error", msg);
	}

	public static void report(Context context, String event, Map params) {
		// A null map prints as {}, e.g. report(ctx, "login_ok") logs "login_ok {}"; otherwise the
		// map's own toString formats the attributes.
		Log.i("StatReporter", event + " " + (params == null ? "{}" : params.toString()));
	}
}
