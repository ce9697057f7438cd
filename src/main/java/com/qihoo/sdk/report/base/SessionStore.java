package com.qihoo.sdk.report.base;

import android.content.Context;

/**
 * 会话计数（文件QH_SDK_sessionID）：TotalSession 总数，TodaySession 今天的数目
 */
public class SessionStore {
	public static long getValue(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 0);
	}
}
