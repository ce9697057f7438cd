/*
 * Null-tolerant helpers for reading and writing JsonObject fields, with extension fields kept in a
 * nested object under "ext". Each helper reports failure as false or the supplied default instead
 * of throwing.
 */
package com.qihoo.sdk.report.base;

import app.json.JsonArray;
import app.json.JsonObject;

public final class JsonUtil {
	/**
	 * False for a null object or when put throws; the effect of a null value is whatever
	 * JsonObject.put does with it.
	 */
	public static boolean putValue(JsonObject jsonObject, String key, Object value) {
		if (jsonObject == null) {
			return false;
		}
		try {
			jsonObject.put(key, value);
			return true;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Creates and attaches an empty ext object on first use. If "ext" exists but is not an object,
	 * getJSONObject throws and the result is false.
	 */
	public static boolean putExtValue(JsonObject jsonObject, String key, Object value) {
		if (jsonObject == null) {
			return false;
		}
		try {
			JsonObject exto;
			if (jsonObject.has("ext")) {
				exto = jsonObject.getJSONObject("ext");
			} else {
				exto = new JsonObject();
				jsonObject.put("ext", exto);
			}
			return putValue(exto, key, value);
		} catch (Throwable ex) {
			return false;
		}

	}

	/**
	 * Returns defValue when ext is absent, is not an object, or lacks key.
	 */
	public static String getExtString(JsonObject jsonObject, String key, String defValue) {
		if(jsonObject == null) {
			return defValue;
		}
		try {
			if(jsonObject.has("ext")) {
				JsonObject exto = jsonObject.getJSONObject("ext");
				return getString(exto,key,defValue);
			}
		} catch(Throwable ex) {

		}
		return defValue;
	}

	/**
	 * Writes into jsonObject[keyN].ext[key]; keyN must already exist, since only the ext level is
	 * created.
	 */
	public static boolean putNestedValue(JsonObject jsonObject, String keyN, String key, Object value) {
		if (jsonObject == null) {
			return false;
		}
		try {
			if (jsonObject.has(keyN)) {
				JsonObject nestO = jsonObject.getJSONObject(keyN);
				return putExtValue(nestO, key, value);
			}
		} catch (Throwable ex) {

		}
		return false;
	}

	/**
	 * defValue is returned only for a missing key or a failure, and failures are logged.
	 */
	public static String getString(JsonObject jsonObject, String key, String defValue) {
		if (jsonObject == null) {
			return defValue;
		}
		try {
			if (jsonObject.has(key)) {
				return jsonObject.getString(key);
			}

		} catch (Throwable ex) {
			CommonUtils.logException("JSONUtil", "", ex);
		}
		return defValue;
	}

	public static Long getLong(JsonObject jsonObject,String key,Long defValue) {
		if(jsonObject == null) {
			return defValue;
		}
		try {
			if(jsonObject.has(key)) {
				return jsonObject.getLong(key);
			}
		} catch(Throwable ex) {
			CommonUtils.logException("JSONUtil","",ex);
		}
		return defValue;
	}

	/**
	 * 添加一项到JsonArray中
	 */
	public static boolean appendToArray(JsonObject jsonObject, String key, JsonObject value) {
		// Creates and attaches an empty array on first use. A null jsonObject or a non-array value
		// under key gives false.
		try {
			JsonArray jsonArray;
			if (jsonObject.has(key)) {
				jsonArray = jsonObject.getJSONArray(key);
			} else {
				jsonArray = new JsonArray();
				jsonObject.put(key, jsonArray);
			}
			jsonArray.put(value);
			return true;
		} catch (Throwable ex) {

		}
		return false;
	}
}
