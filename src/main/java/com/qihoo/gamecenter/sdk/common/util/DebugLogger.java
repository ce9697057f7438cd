/*
 * Writes debug messages to logcat, but only while debugging is switched on.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class DebugLogger
{
	public static AtomicBoolean debugEnabled = new AtomicBoolean(false);

	public static void setDebugEnabled(boolean enabled)
	{
		debugEnabled.set(enabled);
	}

	/**
	 * Once the flag is true it is never checked again. While it is false, DebugConfig is asked on
	 * every call and the flag is set to its answer.
	 */
	public static void debugLog(Context context, String message)
	{
		if (!debugEnabled.get())
		{
			if (!DebugConfig.isDebugEnabled(context))
			{
				setDebugEnabled(false);
				return;
			}

			setDebugEnabled(true);
		}

		Log.d("hyunTest","" + message);
	}
}
