/*
 * Reads telephony state, looking up the TelephonyManager again on each call.
 */
package com.qihoo.antispam.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 电话相关特征：nq2 电话类型，nq3 SIM状态，nq4 网络运营商，nq5 SIM运营商，nq22 数据连接状态
 */
public class TelephonyUtils {
	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static int getNq2(Context context) {
		return tm(context).getPhoneType();
	}

	public static int getNq3(Context context) {
		return tm(context).getSimState();
	}

	public static String getNq4(Context context) {
		// The registered network's MCC followed by its MNC; empty when not registered.
		return tm(context).getNetworkOperator();
	}

	public static String getNq5(Context context) {
		return tm(context).getSimOperator();
	}

	public static int getNq22(Context context) {
		return tm(context).getDataState();
	}

	@SuppressLint("MissingPermission")
	public static int getNetworkType(Context context) {
		try {
			// Any exception, such as the SecurityException without phone-state permission, falls
			// back to NETWORK_TYPE_UNKNOWN.
			return tm(context).getDataNetworkType();
		} catch (Throwable e) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}
}
