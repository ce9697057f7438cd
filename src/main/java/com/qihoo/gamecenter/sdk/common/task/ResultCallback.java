package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

/**
 * Callback receiving the result string of a task.
 */
abstract public class ResultCallback {
	/**
	 * Handle the response data in this method.
	 * @param result The response data.
	 * @param context The context.
	 */
	public abstract void onResult(String result, Context context);
}
