package com.qihoo.stat;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.base.ConfigHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件的简便入口：交给游戏SDK统计（QHStatAgent，SDK启动时已初始化）
 */
public class QHStatDo {
	public static void event(String eventId, Map<String, String> params) {
		Context context = ConfigHelper.getAppContext();
		if (context == null) {
			return;
		}
		QHStatAgent.onEvent(context, eventId, params == null ? null : new HashMap<String, String>(params));
	}
}
