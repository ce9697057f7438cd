/*
 * Gives the id of the thread that runs the main Looper.
 */
package com.lanbevan.utils;

import android.os.Looper;

public class ThreadUtils {

	public static long getMainThreadId() {
		return Looper.getMainLooper().getThread().getId();
	}
}
