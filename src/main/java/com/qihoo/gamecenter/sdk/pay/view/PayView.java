package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Intent;

/**
 * A pay page other than the pay center, which Pay forwards the activity's events to. Pay opens
 * only the pay center, so no such page is ever shown.
 */
public class PayView {
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean onBackPressed() {
		return true;
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
