/*
 * Builds the JSON records used for reporting: errors, the request header, events, social platform
 * data and sessions. Each builder returns a new JsonObject; the error, header and session builders
 * log any failure and return whatever was filled before it.
 */
package com.qihoo.qpush.report.util;

import android.content.Context;
import android.text.TextUtils;

import app.json.JsonException;
import app.json.JsonObject;

import com.qihoo.qpush.report.AbTestTag;
import com.qihoo.qpush.report.social.PlatformData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ReportJson {
	public static JsonObject buildErrorJson(String error, Context context, String errorType){
		// Supplies the current activity, the current time and the app version name, then defers to
		// buildErrorJsonDetail.
		return buildErrorJsonDetail(error, errorType, ReportUtil.getCurrentActivity(context), System.currentTimeMillis(), AgentConfig.getVersionName());
	}

	public static JsonObject buildErrorJsonDetail(String error, String errorType, String activity, long time, String versionName) {
		JsonObject jsonObj = new JsonObject();
		try {
			// The stack trace is URL-encoded as UTF-8, so spaces become "+" and most punctuation
			// becomes %XX escapes.
			jsonObj.put("stacktrace", URLEncoder.encode(error, "utf-8"));
			jsonObj.put("time", time);
			jsonObj.put("level", errorType);
			jsonObj.put("activity", activity);
			// 添加应用当前的版本信息
			JsonUtil.putSafely(jsonObj, "vn", versionName);
		} catch (JsonException e) {
			ReportUtil.log("JSON", "JSON", e);
		} catch (UnsupportedEncodingException e) {
			ReportUtil.log("JSON", "Unsupported", e);
		} catch (Throwable e) {
			ReportUtil.log("JSON", "getErrorInfoJSONObj", e);
		}
		return jsonObj;
	}

	public static JsonObject buildHeaderJson(Context context, long reqTime){
		// Fields are added to the object ClientDataStore returns for the current session id; "fs"
		// carries the request time.
		JsonObject header = ClientDataStore.getData(context, ReportUtil.getSessionId(context), false);
		JsonObject result = new JsonObject();

		try {
			JsonUtil.putSafely(header, "fs", Long.valueOf(reqTime));
			// The result has the form {"header": ..., "type": 2}.
			result.put("header", header);
			result.put("type", 2);
		} catch (Throwable e) {
			ReportUtil.log("JSON", "", e);
		}

		return result;
	}

	public static JsonObject buildEventJson(Context context, String key, String label, HashMap<String, String> segmentation, int count,
			String abTestPoint, AbTestTag abTestGroup, long timestamp) {
		JsonObject json = new JsonObject();

		json.put("time", timestamp);
		json.put("key", key);
		json.put("label", label);
		// The count is sent under "acc".
		json.put("acc", count);

		// A null segmentation omits "seg"; otherwise each entry is copied into a nested object.
		if (segmentation != null) {
			JsonObject seg = new JsonObject();

			for (String k : segmentation.keySet()){
				seg.put(k, segmentation.get(k));
			}

			json.put("seg", seg);
		}

		JsonUtil.putSafely(json, "session", ActivityTracker.getSession(context));

		// The A/B fields are written only when a test point is given.
		if (!TextUtils.isEmpty(abTestPoint)) {
			JsonUtil.putSafely(json, "abt", abTestPoint);
			JsonUtil.putSafely(json, "ab", abTestGroup);
		}

		return json;
	}

	public static JsonObject buildPlatformJson(PlatformData data) {
		JsonObject json = new JsonObject();

		json.put("time", data.getTime());
		// Platform and gender are sent as enum ordinals, so reordering those enums changes the
		// reported numbers.
		json.put("plat", data.getPlatform().ordinal());
		json.put("uid", data.getUserId());
		json.put("wid", data.getWeiboId());
		json.put("name", data.getName());

		if (data.getGender() != null) {
			json.put("gender", data.getGender().ordinal());
		}

		return json;
	}

	// 创建session
	public static JsonObject buildSessionJson(String activities, long millisStart, long millisEnd, long millisDuration,
											  String ts, String abt, long screenWidth, String ab, AbTestTag abTestTag) {
		JsonObject json = new JsonObject();

		try {
			json.put("start_millis", millisStart);
			json.put("end_millis", millisEnd);
			json.put("duration", millisDuration);
			json.put("activities", activities);
			// The ts argument is sent under "label".
			json.put("label", ts);

			// "abt" and "ab" are added only when ab is non-empty, and the tag goes out by name(),
			// not by ordinal.
			if (!TextUtils.isEmpty(ab)) {
				JsonUtil.putSafely(json, "abt", ab);
				JsonUtil.putSafely(json, "ab", abTestTag.name());
			}

		} catch (Throwable e) {
			ReportUtil.log("JSON", "", e);
		}

		return json;
	}
}
