package com.heepay.plugin.api;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Heepay WeChat-pay plugin, which no registry serves. There is no WeChat
 * payment here: the plugin takes the bill and returns without paying it, so the order stays
 * unpaid and the app learns that by asking the pay server for the order's status.
 */
public class HPlugin {
	/** info is "token,agentId,billId,30" */
	public static void pay(Activity activity, String info) {
		String[] parts = info == null ? new String[0] : info.split(",");
		Log.i("HPlugin", "bill " + (parts.length > 2 ? parts[2] : "?") + " not paid");
	}
}
