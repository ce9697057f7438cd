package com.qihoo.sdk.qhdeviceid;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

/**
 * Stand-in for the maker's device-identifier library (com.qihoo.sdk.qhdeviceid), which can't be had.
 * Current Android hands apps no IMEI or serial number, so those come back empty; the hashed ids
 * are built from what the device does give (IMEI if any, ANDROID_ID, MAC).
 */
public class QHDevice {
	public enum DataType {
		IMEI, SerialNo, M2
	}

	/** 2 serial number, 20 m1 (MD5 of the IMEI), 21 m2, 24 dm1 (MD5 of ANDROID_ID) */
	public static String getDeviceId(Context context, int type) {
		switch (type) {
		case 20:
			return DeviceUtil.getM1(context);
		case 21:
			return DeviceUtil.getM2(context);
		case 24:
			return CryptoUtils.md5Hex(DeviceUtil.getDeviceId(context));
		default:
			return "";
		}
	}

	public static String getDeviceId(Context context, DataType type) {
		switch (type) {
		case IMEI:
			return DeviceUtil.getImei(context);
		case M2:
			return DeviceUtil.getM2(context);
		default:
			return "";
		}
	}
}
