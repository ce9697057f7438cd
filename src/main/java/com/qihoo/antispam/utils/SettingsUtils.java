/*
 * Reads settings, network, telephony, package and build facts into plain values or JsonObjects.
 * Each method is stateless and reads fresh from the platform; several swallow failures and return
 * an empty or partial result, logging through Logger.
 */
package com.qihoo.antispam.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.json.JsonObject;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 系统设置与环境特征
 */
public class SettingsUtils {
	/** Settings.System的整数值，没有时查Settings.Global，都没有为-1 */
	public static int getInt(Context context, String name) {
		try {
			// Without a default this throws when the name is absent or not a number, which sends
			// the lookup to Settings.Global.
			return Settings.System.getInt(context.getContentResolver(), name);
		} catch (Throwable e) {
			return Settings.Global.getInt(context.getContentResolver(), name, -1);
		}
	}

	/** 各网卡的MAC地址 */
	public static List<String> getMacList(Context context) {
		List<String> macs = new ArrayList<>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				// Interfaces without a hardware address, such as loopback, are skipped.
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					// Each byte is masked to 0-255 and printed as two lowercase hex digits joined
					// by colons, e.g. bytes 10 and 255 give "0a:ff".
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
				}
				macs.add(sb.toString());
			}
		} catch (Throwable e) {
			// An exception part way keeps the entries found before it.
			Logger.d(e, "getMacList");
		}
		return macs;
	}

	/** 与调试、自动化相关的全局设置 */
	public static JsonObject getGlobalSettings(Context context) {
		JsonObject json = new JsonObject();
		for (String name : new String[] {Settings.Global.ADB_ENABLED, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
				Settings.Global.AIRPLANE_MODE_ON, Settings.Global.AUTO_TIME}) {
			// A missing setting is stored as -1.
			json.put(name, Settings.Global.getInt(context.getContentResolver(), name, -1));
		}
		return json;
	}

	/** 各卡槽的IMEI（系统不给时为空表） */
	public static ArrayList<String> getImeiList(Context context) {
		ArrayList<String> list = new ArrayList<>();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Slots run from 0 to getPhoneCount()-1; null or empty values are left out, and an
			// exception such as a denied permission ends the loop with what was found.
			for (int slot = 0; slot < tm.getPhoneCount(); slot++) {
				String imei = tm.getImei(slot);
				if (imei != null && !imei.isEmpty()) {
					list.add(imei);
				}
			}
		} catch (Throwable e) {
			Logger.d(e, "getImeiList");
		}
		return list;
	}

	/** 应用自身：包名、版本、安装来源、首次安装时间、是否可调试 */
	public static JsonObject getContextInfo(Context context) {
		JsonObject json = new JsonObject();
		json.put("pkg", context.getPackageName());
		try {
			// If this lookup throws, only pkg and the dbg entry below are filled.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			json.put("vn", pi.versionName);
			json.put("fit", pi.firstInstallTime);
			json.put("src", context.getPackageManager().getInstallerPackageName(context.getPackageName()));
		} catch (Throwable e) {
			Logger.d(e, "getContextInfo");
		}
		// Outside the try, so dbg is present even when the lookup failed.
		json.put("dbg", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		return json;
	}

	/** 不随运行变化的设备信息 */
	public static JsonObject getStaticInfo() {
		JsonObject json = new JsonObject();
		json.put("brand", Build.BRAND);
		json.put("model", Build.MODEL);
		json.put("board", Build.BOARD);
		json.put("hardware", Build.HARDWARE);
		json.put("sdk", Build.VERSION.SDK_INT);
		json.put("fp", Build.FINGERPRINT);
		return json;
	}

	/** 设备有root迹象（su或测试签名的系统） */
	public static boolean isFlagged(Context context) {
		// The context is not used; test-keys in the build tags also counts.
		return DeviceIds.hasSu() || (Build.TAGS != null && Build.TAGS.contains("test-keys"));
	}

	/** 已安装应用的包名，逗号分隔 */
	public static String getPackages(Context context) {
		StringBuilder sb = new StringBuilder();
		for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
			// Names are joined by commas, e.g. "a.b,c.d"; no packages give the empty string.
			sb.append(sb.length() > 0 ? "," : "").append(pi.packageName);
		}
		return sb.toString();
	}

	public static List<Sensor> getSensorList(Context context) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sm == null ? null : sm.getSensorList(Sensor.TYPE_ALL);
	}
}
