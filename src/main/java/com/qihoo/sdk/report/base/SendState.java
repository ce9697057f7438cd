package com.qihoo.sdk.report.base;

import android.content.Context;

/**
 * 记录发送相关的时间点
 */
public class SendState {
	public enum Key {
		LastSendDate, StartDate
	}

	public static void record(Context context, String key) {
		PreferenceStore.put(context, key, System.currentTimeMillis());
	}
}
