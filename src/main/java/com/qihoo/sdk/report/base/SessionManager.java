package com.qihoo.sdk.report.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.util.UUID;

/**
 * 会话：进程内第一次取用时开始新会话，并记入SessionStore的计数
 */
public class SessionManager {
	private static String sessionId;

	public static synchronized String getSessionId(Context context) {
		if (sessionId == null) {
			sessionId = UUID.randomUUID().toString().replace("-", "");
			SharedPreferences p = context.getSharedPreferences("QH_SDK_sessionID", Context.MODE_PRIVATE);
			long today = DateUtils.isToday(p.getLong("LastSession", 0)) ? p.getLong("TodaySession", 0) : 0;
			p.edit().putLong("TotalSession", p.getLong("TotalSession", 0) + 1).putLong("TodaySession", today + 1)
					.putLong("LastSession", System.currentTimeMillis()).commit();
		}
		return sessionId;
	}
}
