/*
 * Builds the report header JSON from device, app and network details plus every value saved in the
 * qpush_report_client preferences. putValue and putExtraTag write those saved values, and getData
 * adds the session id it is given. callerFlag applies to the whole process and goes into every
 * header as "se".
 */
package com.qihoo.qpush.report.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.json.JsonObject;

import com.qihoo.qpush.report.QHStatAgent;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 客户端数据（上报的公共头）：设备、应用、渠道、用户与自定义标签
 */
public class ClientDataStore {
	/**
	 * volatile, so a flag set on one thread is seen by the upload threads.
	 */
	private static volatile boolean callerFlag = false;

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("qpush_report_client", Context.MODE_PRIVATE);
	}

	/** 公共头：保存的字段加上设备与应用信息 */
	public static JsonObject buildClientData(Context context, String appKey, boolean withSession) {
		JsonObject json = new JsonObject();
		json.put("k", appKey);
		json.put("sv", QHStatAgent.sdkVersion);
		json.put("vn", AgentConfig.getVersionName());
		json.put("pkg", context.getPackageName());
		json.put("m2", ReportUtil.getM2(context));
		json.put("ch", ReportUtil.getChannelName(context));
		json.put("model", Build.MODEL);
		json.put("brand", Build.BRAND);
		json.put("os", Build.VERSION.RELEASE);
		json.put("lang", Locale.getDefault().toString());
		// The raw offset is in milliseconds and is cut to whole hours, ignoring daylight saving;
		// UTC+8 gives 28,800,000 / 3,600,000 = 8, and UTC+5:30 gives 5.
		json.put("tz", TimeZone.getDefault().getRawOffset() / 3600000);
		json.put("nt", ReportUtil.getNetworkType(context));
		json.put("se", callerFlag ? 1 : 0);
		json.put("time", System.currentTimeMillis());
		// Saved keys are written after the built fields, so a saved key with the same name, such
		// as "ch", replaces the built value.
		for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet()) {
			json.put(e.getKey(), e.getValue());
		}
		if (withSession) {
			json.put("sid", ActivityTracker.getSessionId(context));
		}
		return json;
	}

	public static JsonObject getData(Context context, String sessionId, boolean unused) {
		// Builds the header without a session, then sets the session id that was passed in.
		JsonObject json = buildClientData(context, ReportUtil.getAppKey(context), false);
		json.put("sid", sessionId);
		return json;
	}

	public static void putExtraTag(Context context, String tag, QHStatAgent.ExtraTagIndex index, Object unused) {
		// Ordinal 0 is saved as ext1, ordinal 1 as ext2, and so on.
		putValue(context, ReportUtil.getAppKey(context), "ext" + (index.ordinal() + 1), tag);
	}

	public static void putValue(Context context, String appKey, String key, String value) {
		// A null value removes the key, so that field leaves future headers.
		if (value == null) {
			prefs(context).edit().remove(key).commit();
		} else {
			prefs(context).edit().putString(key, value).commit();
		}
	}

	/** 控制文件更新后让公共头重新取配置值（都已即时写入） */
	public static void save(Context context) {
		prefs(context).edit().commit();
	}

	/** 事件是否由应用直接调用公开接口产生 */
	public static void setCallerFlag(Context context, boolean fromApi) {
		callerFlag = fromApi;
	}
}
