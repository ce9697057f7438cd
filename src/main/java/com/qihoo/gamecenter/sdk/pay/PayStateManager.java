package com.qihoo.gamecenter.sdk.pay;

/**
 * State of the payment in progress: the order being paid and whether a channel is running.
 */
public enum PayStateManager {
	INSTANCE;

	public String orderId;
	public boolean paying;

	public void start(String orderId) {
		this.orderId = orderId;
		this.paying = true;
	}

	public void reset() {
		orderId = null;
		paying = false;
	}
}
