/*
 * Reports whether debug logging is on by reading DebugFlags.enabled; the context argument is
 * ignored.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/**
 * 调试配置
 */
public class DebugConfig {
	public static boolean isDebugEnabled(Context context) {
		return DebugFlags.enabled;
	}
}
