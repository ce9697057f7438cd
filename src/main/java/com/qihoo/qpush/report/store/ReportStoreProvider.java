/*
 * Holds one shared ReportStore created lazily by init; get returns null until init has run.
 */
package com.qihoo.qpush.report.store;

import android.content.Context;

/**
 * 提供事件存储的实例
 */
public class ReportStoreProvider {
	public static ReportStore store;

	public static synchronized void init(Context context) {
		if (store == null) {
			// Uses the application context, so the store does not keep an Activity alive.
			store = new FileReportStore(context.getApplicationContext());
		}
	}

	public static synchronized ReportStore get() {
		return store;
	}
}
