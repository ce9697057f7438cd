package com.qihoo.sdk.report.store;

import android.content.Context;

/**
 * 创建事件存储
 */
public class StoreFactory {
	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	public static ReportStore createStore() {
		return new FileReportStore(appContext);
	}
}
