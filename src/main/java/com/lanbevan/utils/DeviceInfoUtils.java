package com.lanbevan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;

public class DeviceInfoUtils {

	/** versionCode of the installed package, 0 when it is not installed. */
	public static int getAppVersion(Context context, String pkg) {
		PackageInfo info = ApkUtils.getPackageInfo(context, pkg);
		return info == null ? 0 : info.versionCode;
	}

	/** The device's id for the update server: MD5 of ANDROID_ID. */
	public static String getDeviceId(Context context) {
		return KeyUtils.md5(androidId(context).getBytes(StandardCharsets.UTF_8));
	}

	/** A second id: MD5 of ANDROID_ID with the maker and model. */
	public static String getDeviceId2(Context context) {
		return KeyUtils.md5((androidId(context) + Build.MANUFACTURER + Build.MODEL).getBytes(StandardCharsets.UTF_8));
	}

	private static String androidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
