/*
 * Keeps session state in the qpush_report_session preferences: session id, start time, last pause,
 * last page, last end and total duration. recordPause and recordResume work as a pair, because
 * resume measures the gap from the last stored pause. Every write uses commit, so it is on disk
 * before the call returns.
 */
package com.qihoo.qpush.report.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 会话：恢复时距上次暂停超过会话超时则开始新会话（新会话时客户端数据需要上报）
 */
public class ActivityTracker {
	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("qpush_report_session", Context.MODE_PRIVATE);
	}

	public static String getSessionId(Context context) {
		String id = prefs(context).getString("session_id", null);
		if (id == null) {
			// The first access creates a session when none is stored.
			id = newSession(context, System.currentTimeMillis());
		}
		return id;
	}

	public static String getSession(Context context) {
		return getSessionId(context);
	}

	private static String newSession(Context context, long time) {
		// A random UUID with its dashes removed, giving 32 hex characters.
		String id = UUID.randomUUID().toString().replace("-", "");
		prefs(context).edit().putString("session_id", id).putLong("session_start", time).commit();
		return id;
	}

	public static void recordPage(Context context, String name, long duration, long end) {
		SharedPreferences p = prefs(context);
		// Adds to the running total; for example, 5000 stored plus 3000 gives 8000.
		p.edit().putString("last_page", name).putLong("session_duration", p.getLong("session_duration", 0) + duration)
				.putLong("last_end", end).commit();
	}

	public static void recordPause(Context context, long time) {
		prefs(context).edit().putLong("last_pause", time).commit();
	}

	/** 返回是否开始了新会话 */
	public static boolean recordResume(Context context, long time) {
		SharedPreferences p = prefs(context);
		long lastPause = p.getLong("last_pause", 0);
		// With the default 30,000 ms timeout, a pause at 100,000 and a resume at 140,000 leave a
		// gap of 40,000, so a new session starts. With no pause ever recorded, last_pause is 0, so
		// any current time starts a new session.
		if (p.getString("session_id", null) == null || time - lastPause > AgentConfig.getSessionTimeout(context)) {
			newSession(context, time);
			// A separate edit after newSession resets the duration total for the new session.
			p.edit().putLong("session_duration", 0).commit();
			return true;
		}
		return false;
	}
}
