package com.lanbevan.utils;

import android.os.Looper;

/**
 * Debug-only checks: logged through DebugLog.assertTrue, never thrown.
 */
public class Checks {

	// 必须在主线程调用
	public static void checkState(String msg) {
		DebugLog.assertTrue(Looper.myLooper() == Looper.getMainLooper());
	}

	public static void checkTrue(boolean condition) {
		DebugLog.assertTrue(condition);
	}
}
