/*
 * Sends one login step event named "login_" plus the step, with end, success and error as string
 * attributes, through StatReporter.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import java.util.HashMap;

/**
 * 登录流程打点：步骤、是否结束、错误信息、是否成功
 */
public class LoginStatReporter {
	public static void report(Context ctx, String step, boolean isEnd, String err, boolean isSuccess, boolean b1,
			boolean b2) {
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("end", String.valueOf(isEnd));
		attrs.put("success", String.valueOf(isSuccess));
		// A null error goes out as an empty string, so the error key is always present, unlike in
		// PayStat.
		attrs.put("error", err == null ? "" : err);
		StatReporter.report(ctx, "login_" + step, attrs);
	}
}
