/*
 * Forwards an event report unchanged to StatReporter.report, so callers using this name get that
 * reporter's behaviour.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import java.util.Map;

/**
 * StatReporter.report 的另一个名字。
 */
public class EventReporter {
	public static void report(Context ctx, String event, Map params) {
		StatReporter.report(ctx, event, params);
	}
}
