/*
 * Forwards pay tracking unchanged to PayStat.record, so the enabled flag and attribute rules there
 * apply here too.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;

/**
 * PayStat.record 的另一个名字。
 */
public class EventTracker {
	public static void track(Activity activity, boolean enabled, String event, boolean isEnd, boolean isSuccess,
			String errMsg) {
		PayStat.record(activity, enabled, event, isEnd, isSuccess, errMsg);
	}
}
