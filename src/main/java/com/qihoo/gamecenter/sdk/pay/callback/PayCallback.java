package com.qihoo.gamecenter.sdk.pay.callback;

/**
 * What a pay channel reports to the pay center. onPayResult is onResult under the name the
 * WeChat channel calls; status is one of PayStatus.
 */
public interface PayCallback {
	/** 下单请求已返回 */
	void onOrderResponse(boolean done, String message);

	void onResult(int status, String orderId, String message);

	default void onPayResult(int status, String orderId, String message) {
		onResult(status, orderId, message);
	}

	/** 代扣签约页已打开，用户返回后查询结果 */
	void onSignStarted(String orderId, boolean started, String message);
}
