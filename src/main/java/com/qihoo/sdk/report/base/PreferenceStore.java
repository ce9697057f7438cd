/*
 * Follows the same rules as PolicyStore but uses the qh_sdk_report file. Long and Integer values
 * are written as longs and other values as text, a null value removes the key, and values put with
 * persist false stay in an in-memory map. Reads answer the default when the stored type does not
 * match.
 */
package com.qihoo.sdk.report.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 统计SDK的设置存储（SharedPreferences qh_sdk_report）。store参数即ConfigHelper.getConfig给出的Context，
 * 与(Context ...)形式读写同一份。canCache为false的值只留在内存中。
 */
public class PreferenceStore {
	/**
	 * Shared across the process and guarded by synchronizing on itself.
	 */
	private static final HashMap<String, Object> memory = new HashMap<>();

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("qh_sdk_report", Context.MODE_PRIVATE);
	}

	private static String key(String prefix, String key) {
		return prefix == null ? key : prefix + key;
	}

	public static long getLong(Context store, String key, long def) {
		try {
			// getLong has no prefix or memory path and always reads the file, so a value put with
			// persist false is not seen here.
			return prefs(store).getLong(key, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	public static String getString(Context context, String key, String def) {
		return getValue(null, context, key, def, true);
	}

	public static String getValue(String prefix, Context store, String key, String def, boolean persist) {
		String k = key(prefix, key);
		if (!persist) {
			synchronized (memory) {
				Object v = memory.get(k);
				return v instanceof String ? (String) v : def;
			}
		}
		try {
			// A long stored under the key makes getString throw, which is answered with def.
			return prefs(store).getString(k, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	public static void put(Context context, String key, Object value) {
		putValue(null, context, key, value, true);
	}

	public static void putValue(String prefix, Context store, String key, Object value, boolean persist) {
		String k = key(prefix, key);
		if (!persist) {
			synchronized (memory) {
				memory.put(k, value);
			}
			return;
		}
		SharedPreferences.Editor editor = prefs(store).edit();
		if (value == null) {
			editor.remove(k);
		} else if (value instanceof Long || value instanceof Integer) {
			// Integer 1 becomes long 1, so getLong reads it back, while getString on the same key
			// gives def.
			editor.putLong(k, ((Number) value).longValue());
		} else {
			editor.putString(k, String.valueOf(value));
		}
		editor.commit();
	}

	public static void remove(Context store, String key) {
		synchronized (memory) {
			// The unprefixed key is removed from both memory and the file.
			memory.remove(key);
		}
		prefs(store).edit().remove(key).commit();
	}
}
