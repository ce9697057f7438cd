/*
 * Passes an error to QHStatAgent.onError as its full stack-trace text with the given label; a null
 * context or throwable is dropped without a report.
 */
package com.qihoo.qdas;

import android.content.Context;
import android.util.Log;

import com.qihoo.qpush.report.QHStatAgent;

/**
 * 推送SDK的错误统计：交给推送统计的QHStatAgent
 */
public class QDasManager {
	public static void onError(Context context, Throwable throwable, String label) {
		if (context == null || throwable == null) {
			return;
		}
		QHStatAgent.onError(context, Log.getStackTraceString(throwable), label);
	}
}
