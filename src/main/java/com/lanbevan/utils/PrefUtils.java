/*
 * Chooses the SharedPreferences method from the runtime type of the value or default. Boolean,
 * Long and Integer keep their type, and anything else is stored and read as its toString text.
 */
package com.lanbevan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The module's settings (SharedPreferences "update_sdk"). Values are read back as the type of the
 * default.
 */
public class PrefUtils {

	/**
	 * AppContext.init must have run first; the preferences are looked up on every call.
	 */
	private static SharedPreferences prefs() {
		return AppContext.get().getSharedPreferences("update_sdk", Context.MODE_PRIVATE);
	}

	public static Object get(String key, Object def) {
		SharedPreferences p = prefs();
		if (def instanceof Boolean) {
			return p.getBoolean(key, (Boolean) def);
		} else if (def instanceof Long) {
			return p.getLong(key, (Long) def);
		} else if (def instanceof Integer) {
			return p.getInt(key, (Integer) def);
		}
		// A Double default of 1.5 is read as the string "1.5", matching how put stores it, so the
		// caller converts it back.
		return p.getString(key, def == null ? null : def.toString());
	}

	public static void put(String key, Object value) {
		SharedPreferences.Editor e = prefs().edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			e.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else {
			e.putString(key, value == null ? null : value.toString());
		}
		// apply writes to disk in the background, while get sees the new value at once.
		e.apply();
	}
}
