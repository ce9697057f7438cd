package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay app-pay SDK, which no registry serves. There is no Alipay app or
 * account here, so every payment ends as cancelled by the user (resultStatus 6001); the order
 * named in the pay data stays unpaid.
 */
public class PayTask {
	public Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Answers in the SDK's result form: resultStatus={..};memo={..};result={..} */
	public String pay(String orderInfo, boolean showLoading) {
		String tradeNo = "";
		int pos = orderInfo == null ? -1 : orderInfo.indexOf("out_trade_no=\"");
		if (pos > -1) {
			tradeNo = orderInfo.substring(pos + 14, orderInfo.indexOf('"', pos + 14));
		}
		return "resultStatus={6001};memo={用户取消};result={out_trade_no=\"" + tradeNo + "\"&success=\"false\"}";
	}
}
