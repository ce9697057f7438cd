/*
 * JSON read and write helpers that accept a null object and return the default value or false
 * instead of throwing.
 */
package com.qihoo.qpush.report.util;

import app.json.JsonObject;

/**
 * 容忍null的JSON读写，失败时返回默认值或false
 */
public class JsonUtil {
	public static long getLong(JsonObject json, String key, long defValue) {
		try {
			// A null object or a missing key returns the default without logging; only a failed
			// conversion is logged.
			if (json != null && json.has(key)) {
				return json.getLong(key);
			}
		} catch (Throwable e) {
			ReportUtil.log("JSONUtil", "", e);
		}
		return defValue;
	}

	public static String getString(JsonObject json, String key, String defValue) {
		try {
			if (json != null && json.has(key)) {
				// As with getLong, only a failed conversion is logged.
				return json.getString(key);
			}
		} catch (Throwable e) {
			ReportUtil.log("JSONUtil", "", e);
		}
		return defValue;
	}

	public static boolean putSafely(JsonObject json, String key, Object value) {
		if (json == null) {
			return false;
		}
		try {
			json.put(key, value);
			return true;
		} catch (Throwable e) {
			// A put that throws, for example on a value the JSON object rejects, returns false.
			return false;
		}
	}
}
