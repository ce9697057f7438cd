/*
 * Reports a pay_amount event through StatReporter with the amount as a decimal string attribute.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.app.Activity;

import java.util.HashMap;

/**
 * 支付金额打点
 */
public class StatEvents {
	public static void sendAmount(Activity activity, long amount) {
		HashMap<String, String> attrs = new HashMap<String, String>();
		// e.g. an amount of 600 becomes the attribute amount=600.
		attrs.put("amount", String.valueOf(amount));
		StatReporter.report(activity, "pay_amount", attrs);
	}
}
