package com.qihoo.gamecenter.sdk.pay.paytype;

import android.view.View;

/**
 * A step of the pay flow is done: an amount entered, a coin order or a password set.
 * onPayResult is onDone under the name the coin tasks call.
 */
public interface PayCallback {
	void onDone(int resultCode, View view, Object... args);

	default void onPayResult(int resultCode, View view, Object... args) {
		onDone(resultCode, view, args);
	}
}
