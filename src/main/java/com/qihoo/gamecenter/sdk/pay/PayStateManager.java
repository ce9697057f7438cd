package com.qihoo.gamecenter.sdk.pay;

/**
 * State of the payment in progress: the order being paid.
 */
public enum PayStateManager {
	INSTANCE;

	public String orderId;

	public void start(String orderId) {
		this.orderId = orderId;
	}

	public void reset() {
		orderId = null;
	}
}
