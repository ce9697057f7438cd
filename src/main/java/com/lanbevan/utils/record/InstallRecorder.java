package com.lanbevan.utils.record;

import android.content.Context;

/**
 * Remembers each install started: per label, how many and when the last one was.
 */
public class InstallRecorder {

	public static final String PREFS = "update_install_record";

	public static void record(Context context, String label) {
		android.content.SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		p.edit().putInt(label + "_count", p.getInt(label + "_count", 0) + 1)
				.putLong(label + "_time", System.currentTimeMillis()).apply();
	}
}
