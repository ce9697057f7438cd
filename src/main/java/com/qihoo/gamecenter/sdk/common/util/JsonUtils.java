/*
 * Parses text into a JsonObject and writes maps out as JSON text; parseObject and toJsonString are
 * aliases.
 */
package com.qihoo.gamecenter.sdk.common.util;

import app.json.JsonObject;

import java.util.Iterator;
import java.util.Map;

/**
 * JSON解析与生成
 */
public class JsonUtils {
	/** 不是JSON对象时返回null */
	public static JsonObject parse(String s) {
		try {
			// Any exception while parsing, such as malformed text, gives null instead of
			// propagating.
			return new JsonObject(s);
		} catch (Exception e) {
			return null;
		}
	}

	public static JsonObject parseObject(String s) {
		return parse(s);
	}

	public static String toJson(Map map) {
		JsonObject json = new JsonObject();
		if (map != null) {
			for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				// Keys are converted with String.valueOf and values stored as given; a null map
				// gives an empty object.
				json.put(String.valueOf(e.getKey()), e.getValue());
			}
		}
		return json.toString();
	}

	public static String toJsonString(Map map) {
		return toJson(map);
	}
}
