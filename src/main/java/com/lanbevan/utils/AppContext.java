package com.lanbevan.utils;

import android.content.Context;

/**
 * The application context the update module works with, set by UpdateManager.init.
 */
public class AppContext {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx;
	}

	public static Context get() {
		return context;
	}

	public static Context getContext() {
		return context;
	}
}
