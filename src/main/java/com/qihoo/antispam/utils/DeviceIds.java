/*
 * Gathers device identifiers and environment facts through independent, stateless methods.
 * Identifier lookups delegate to the SDK's DeviceUtil or to Build; the CPU methods read kernel
 * files through FileUtils and fall back to Build or Runtime values when a file can't be read.
 */
package com.qihoo.antispam.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

import java.io.File;

/**
 * 设备标识；系统不给的（IMEI、IMSI、序列号）为空串
 */
public class DeviceIds {
	public static String getAndroidId(Context context) {
		return DeviceUtil.getDeviceId(context);
	}

	public static String getDeviceId(Context context) {
		return DeviceUtil.getImei(context);
	}

	public static String getImsi(Context context) {
		return DeviceUtil.getImsi(context);
	}

	@SuppressLint("MissingPermission")
	public static String getSerial(Context context) {
		try {
			String s = Build.getSerial();
			// A null or Build.UNKNOWN serial, or any exception such as a denied permission,
			// becomes the empty string.
			return s == null || Build.UNKNOWN.equals(s) ? "" : s;
		} catch (Throwable e) {
			return "";
		}
	}

	/** 机器标识：硬件相关的构建字段 */
	public static String getMid() {
		// The fields are joined with no separator between them.
		return Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
	}

	/** CPU型号：/proc/cpuinfo的Hardware行，读不到时为Build.HARDWARE */
	public static String getCpuInfo() {
		String info = FileUtils.readFile("/proc/cpuinfo");
		if (info != null) {
			for (String line : info.split("\n")) {
				// The first line starting with Hardware and holding a colon wins; the text after
				// its first colon is trimmed, e.g. "Hardware : abc" gives "abc".
				if (line.startsWith("Hardware") && line.contains(":")) {
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
		}
		return Build.HARDWARE;
	}

	/** CPU核的编号范围（/sys/devices/system/cpu/possible），读不到时为核数 */
	public static String getCpuTopology() {
		String possible = FileUtils.readFile("/sys/devices/system/cpu/possible");
		if (possible != null) {
			return possible.trim();
		}
		// With 8 processors this gives "0-7".
		return "0-" + (Runtime.getRuntime().availableProcessors() - 1);
	}

	/** 调试迹象的个数：USB调试打开、应用可调试、调试器已连接 */
	public static int getDebugToolCount(Context context) {
		int n = 0;
		if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1) {
			n++;
		}
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			n++;
		}
		if (Debug.isDebuggerConnected()) {
			n++;
		}
		return n;
	}

	/**
	 * True when a file named su exists in any of the three listed directories.
	 */
	static boolean hasSu() {
		for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/"}) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}
}
