/*
 * Connectivity helpers for the push SDK: connection state, Wi-Fi check and network type all come
 * from the active network, and the SSID comes from the Wi-Fi service. Each lookup catches
 * exceptions and returns false or an empty string rather than throwing. validate checks a string
 * against a strict dotted IPv4 pattern.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.regex.Pattern;

/**
 * 推送SDK的网络工具
 */
public class NetUtils {
	private static final Pattern IPV4 = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/**
	 * Returns null when there is no connectivity service or no active network, or when the lookup
	 * throws, for example on a missing permission.
	 */
	private static NetworkInfo activeInfo(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean networkIsConnected(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWiFi(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 网络类型名（移动网络为子类型名，如LTE） */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null) {
			return "";
		}
		// Mobile networks report their subtype name, such as LTE; other networks report their type
		// name, such as WIFI.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getSubtypeName() : info.getTypeName();
	}

	public static String getSSID(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String ssid = info == null ? null : info.getSSID();
			// The system's "<unknown ssid>" placeholder is treated the same as having no SSID.
			if (ssid == null || "<unknown ssid>".equals(ssid)) {
				return "";
			}
			// The system reports the SSID in double quotes, and those quotes are removed here.
			return ssid.replace("\"", "");
		} catch (Exception e) {
			return "";
		}
	}

	/** 是否为IPv4地址 */
	public static boolean validate(String ip) {
		// A null string is not an address and returns false.
		return ip != null && IPV4.matcher(ip).matches();
	}
}
