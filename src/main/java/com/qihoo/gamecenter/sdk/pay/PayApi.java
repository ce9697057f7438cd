package com.qihoo.gamecenter.sdk.pay;

/**
 * Names the Alipay channel uses for the pay callback and its status constants.
 */
public class PayApi {
	public interface PayStatus extends com.qihoo.gamecenter.sdk.pay.callback.PayStatus {
	}

	/** onProgress is onOrderResponse under another name */
	public interface PayCallback extends com.qihoo.gamecenter.sdk.pay.callback.PayCallback {
		default void onProgress(boolean done, String message) {
			onOrderResponse(done, message);
		}
	}
}
