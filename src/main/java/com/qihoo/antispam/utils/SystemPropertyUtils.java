/*
 * Reads system properties as booleans or ints, with a default for missing values.
 */
package com.qihoo.antispam.utils;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.SystemPropertyWrap;

/**
 * 系统属性（android.os.SystemProperties）
 */
public class SystemPropertyUtils {
	public static boolean getBoolean(String key, boolean def) {
		String v = SystemPropertyWrap.getSystemProperty(key);
		if (TextUtils.isEmpty(v)) {
			return def;
		}
		// Only 1, true or y in any case count as true; any other non-empty value, e.g. "0" or
		// "yes", is false.
		return "1".equals(v) || "true".equalsIgnoreCase(v) || "y".equalsIgnoreCase(v);
	}

	public static int getInt(String key, int def) {
		try {
			// A missing or non-numeric value makes trim or parseInt throw, which returns def.
			return Integer.parseInt(SystemPropertyWrap.getSystemProperty(key).trim());
		} catch (Exception e) {
			return def;
		}
	}
}
