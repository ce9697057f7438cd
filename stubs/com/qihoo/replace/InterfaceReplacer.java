package com.qihoo.replace;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

/**
 * Stand-in for the anti-addiction plugin's interface replacement (function code 2052), which
 * can't be had: with no plugin there is nothing to replace, so the request is only logged.
 */
public class InterfaceReplacer {
	public static void replace(Intent intent, IDispatcherCallback callback) {
		CommonLog.logDebug("InterfaceReplacer", "no anti-addiction plugin: ", intent);
	}
}
