/*
 * Null-safe readers over JsonObject: a null object gives "", 0 or null without touching it;
 * otherwise the object's opt getters decide the value for a missing key.
 */
package com.qihoo.gamecenter.sdk.common.util;

import app.json.JsonArray;
import app.json.JsonObject;

/**
 * JSON取值工具，对象为空或键不存在时返回默认值
 */
public class JsonUtil {
	public static String getString(JsonObject json, String key) {
		return json == null ? "" : json.optString(key);
	}

	public static int getInt(JsonObject json, String key) {
		return json == null ? 0 : json.optInt(key);
	}

	public static JsonObject getJsonObject(JsonObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JsonArray getJsonArray(JsonObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}
}
