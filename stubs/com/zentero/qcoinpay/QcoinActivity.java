package com.zentero.qcoinpay;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the coin-pay library's pay screen, opened with an order's token and seckey. There
 * is no coin service, so it closes at once with the order unpaid (RESULT_CANCELED).
 */
public class QcoinActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}
}
