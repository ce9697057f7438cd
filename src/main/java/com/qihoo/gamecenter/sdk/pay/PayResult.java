/*
 * Holds the result codes and callback of the mobile pay password check. QT_INVALID has the same
 * number as PayStatus.QT_INVALID. The other codes use their own numbering, so LOCERROR here is 1,
 * not 3.
 */
package com.qihoo.gamecenter.sdk.pay;

/**
 * Result of a pay password check.
 */
public class PayResult {
	public interface Code {
		int VERIFY_MOBILE_PAY_PWD_SUCCESS = 0;
		int LOCERROR = 1;
		int NO_MOBILE_PAY_PWD = 2;
		int MOBILE_PAY_PWD_ERROR = 3;
		int MOBILE_PAY_PWD_ERROR_LOCK = 4;
		int QT_INVALID = 4009911;
	}

	public interface Callback {
		void onStart();

		void onResult(int code, String orderId, String message);
	}
}
