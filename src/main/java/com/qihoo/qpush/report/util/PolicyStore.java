/*
 * Keeps report settings under string keys, either in the SharedPreferences file named by PREFS or,
 * when persist is false, in a process-wide map that is gone once the process ends. A stored key is
 * the prefix placed in front of the key name, so a value can only be read back with the same
 * prefix and name. Long and Integer values are written as longs and anything else as its
 * String.valueOf text, so the long and String readers answer the default when the stored type does
 * not match. The upload-failed flag and the upload level live in the same file under fixed keys.
 */
package com.qihoo.qpush.report.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 统计SDK的设置存储（SharedPreferences qpush_report_policy）。persist为false的值只留在内存中。
 * 上传级别与上次上传是否失败也存在这里。
 */
public class PolicyStore {
	public static final String PREFS = "qpush_report_policy";
	/**
	 * Shared by every caller in the process and guarded by synchronizing on itself. Only the
	 * non-persistent paths use it, apart from remove, which always clears it.
	 */
	private static final HashMap<String, Object> memory = new HashMap<>();

	private static SharedPreferences prefs(Context context) {
		// Going through the application context means any Context passed in reaches the same file.
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String key(String prefix, String key) {
		// A null prefix leaves the key as given; for example prefix "a_" and key "x" give "a_x".
		return prefix == null ? key : prefix + key;
	}

	public static void init(Context context) {
		// Only opens the file and writes nothing.
		prefs(context);
	}

	public static void put(Context context, String key, Object value) {
		put(null, context, key, value, true);
	}

	public static void put(String prefix, Context store, String key, Object value, boolean persist) {
		String k = key(prefix, key);
		if (!persist) {
			synchronized (memory) {
				memory.put(k, value);
			}
			return;
		}
		SharedPreferences.Editor editor = prefs(store).edit();
		// A null value removes the key instead of storing the text "null".
		if (value == null) {
			editor.remove(k);
		} else if (value instanceof Long || value instanceof Integer) {
			// An Integer 5 is stored as long 5, so it must be read with the long getter; a Short
			// or Double falls through to the String branch.
			editor.putLong(k, ((Number) value).longValue());
		} else {
			editor.putString(k, String.valueOf(value));
		}
		// commit writes synchronously, so the value is on disk when put returns.
		editor.commit();
	}

	public static long get(String prefix, Context store, String key, long def, boolean persist) {
		String k = key(prefix, key);
		if (!persist) {
			synchronized (memory) {
				Object v = memory.get(k);
				// In memory only a Long is returned; an Integer or any other object under the key
				// gives def.
				return v instanceof Long ? (Long) v : def;
			}
		}
		try {
			// A String stored under the key makes getLong throw ClassCastException, which is
			// answered with def.
			return prefs(store).getLong(k, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	public static String get(String prefix, Context store, String key, String def, boolean persist) {
		String k = key(prefix, key);
		if (!persist) {
			synchronized (memory) {
				Object v = memory.get(k);
				return v instanceof String ? (String) v : def;
			}
		}
		try {
			return prefs(store).getString(k, def);
		} catch (ClassCastException e) {
			return def;
		}
	}

	public static String get(Context context, String key, String def) {
		return get(null, context, key, def, true);
	}

	public static void remove(Context store, String prefix, String key, boolean persist) {
		// The memory entry is dropped whatever persist says; the file entry only when persist is
		// true.
		String k = key(prefix, key);
		synchronized (memory) {
			memory.remove(k);
		}
		if (persist) {
			prefs(store).edit().remove(k).commit();
		}
	}

	/** 上次上传失败且还有数据时需要重试 */
	public static boolean needsRetry(Context context) {
		// Reads false until setUploadFailed(true) has been written.
		return prefs(context).getBoolean("upload_failed", false);
	}

	public static void setUploadFailed(Context context, boolean failed) {
		prefs(context).edit().putBoolean("upload_failed", failed).commit();
	}

	/** 定时上传前回到默认上传级别 */
	public static void refreshPolicy(Context context) {
		// Removing the key makes getUploadLevel fall back to "L5".
		prefs(context).edit().remove("upload_level").commit();
	}

	public static void setUploadLevel(Context context, String level) {
		prefs(context).edit().putString("upload_level", level).commit();
	}

	public static String getUploadLevel(Context context) {
		return prefs(context).getString("upload_level", "L5");
	}
}
