package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

/**
 * Stand-in for the hand-off of a login to the anti-addiction plugin, which can't be had: there is
 * no such plugin, so the login module always handles the request itself.
 */
public class AntiAddictionUtil {
	public static boolean tryAntiAddictionLogin(Context context, int functionCode, Intent intent,
			IDispatcherCallback callback) {
		return false;
	}
}
