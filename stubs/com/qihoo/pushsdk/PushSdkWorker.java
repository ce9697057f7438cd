package com.qihoo.pushsdk;

import android.content.Context;

/**
 * Stand-in for the push SDK runtime (com.qihoo.pushsdk.PushSdkWorker), which can't be had.
 * Holds the application context the push receiver last saw.
 */
public class PushSdkWorker {
	private static Context context;

	public static synchronized Context getContext() {
		return context;
	}

	public static synchronized void setContext(Context ctx) {
		context = ctx;
	}
}
