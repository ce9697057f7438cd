/*
 * Fetches advertising identifiers and returns an empty string instead of null or an exception.
 */
package com.qihoo.sdk.report.base;

import android.content.Context;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;

/**
 * 广告标识：OAID（厂商服务）与Google广告ID
 */
public class DeviceIdentifiers {
	public static String getOaid(Context context) {
		String oaid = QhOaidUtils.getOaidFromSdk();
		return oaid == null ? "" : oaid;
	}

	/** 主线程上不取（需要绑定服务） */
	public static String getGaid(Context context) {
		// The thread is recognised as the main thread by comparing its looper with the main looper
		// by identity; there the method returns an empty string.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return "";
		}
		try {
			AdvertisingIdClient.AdIdInfo info = AdvertisingIdClient.getAdvertisingInfo(context);
			return info == null || info.advertisingId == null ? "" : info.advertisingId;
		} catch (Throwable e) {
			return "";
		}
	}
}
