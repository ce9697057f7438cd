package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * 统计事件上报（写入日志，标签 StatReporter）
 */
public class StatReporter {
	public static void report(Context context, String event, Map params) {
		Log.i("StatReporter", event + " " + (params == null ? "{}" : params.toString()));
	}
}
