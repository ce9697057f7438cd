/*
 * Records a pay-flow event through StatReporter with end and success as "true" or "false" strings,
 * and does nothing at all when enabled is false.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import java.util.HashMap;

/**
 * 支付流程打点：事件名、是否结束、是否成功、错误信息。
 */
public class PayStat {
	public static void record(Activity activity, boolean enabled, String event, boolean isEnd, boolean isSuccess,
			String errMsg) {
		if (!enabled) {
			return;
		}
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("end", String.valueOf(isEnd));
		attrs.put("success", String.valueOf(isSuccess));
		// When errMsg is null the error key is left out of the attributes entirely.
		if (errMsg != null) {
			attrs.put("error", errMsg);
		}
		StatReporter.report(activity, event, attrs);
	}
}
