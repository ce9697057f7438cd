package com.qihoo.gamecenter.sdk.common.stat.qos;

import android.content.Context;

/**
 * Stand-in for the OAID lookup (a device identifier service of the phone maker, not served by any
 * registry). No such service exists here, so there is no OAID: both answers are "".
 */
public class QhOaidUtils {
	public static String getQdasM2(Context ctx) {
		return "";
	}

	public static String getOaidFromSdk() {
		return "";
	}
}
