/*
 * Builds the JSON objects the report pipeline records: log entries, stack traces, a file-size
 * record, events and sessions. Each builder fills a fresh JsonObject with fixed field names and
 * adds optional data through JsonUtil.putExtValue. Event entries also receive network, session,
 * process and A/B test data, the last pulled from QHStatAgent.qhABTestAPI by attachAbTest. Four of
 * the five builders catch and log failures and return whatever was filled so far.
 */
package com.qihoo.sdk.report.base;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.QHStatAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

import app.json.JsonException;
import app.json.JsonObject;

public final class ReportPayloads {
    public static JsonObject buildLogEntry(String text, String level, String activity, long time, String version, boolean whole) {
        JsonObject logObj = new JsonObject();

        try {
            if (whole) {
                CRC32 crc32 = new CRC32();
                // The checksum covers the text's bytes in the platform default charset and is
                // added only for whole logs.
                crc32.update(text.getBytes());
                logObj.put("crc", crc32.getValue());
            }

            logObj.put("isWholeLog", whole);
            logObj.put("native", text);
            logObj.put("time", time);
            logObj.put("level", level);
            logObj.put("activity", activity);
            JsonUtil.putExtValue(logObj, "vn", (Object) version);
        } catch (JsonException e) {
            CommonUtils.logError("JSON", "JSON", e);
        } catch (Throwable e) {
            CommonUtils.logError("JSON", "", e);
        }

        return logObj;
    }

    public static JsonObject buildStackTraceEntry(String trace, String level, String activity, long time, String version) {
        JsonObject traceObj = new JsonObject();

        try {
            // URL-encoded as UTF-8, so a newline becomes %0A and a space becomes +.
            traceObj.put("stacktrace", URLEncoder.encode(trace, "utf-8"));
            traceObj.put("time", time);
            traceObj.put("level", level);
            traceObj.put("activity", activity);
            JsonUtil.putExtValue(traceObj, "vn", (Object) version);
        } catch (JsonException e) {
            CommonUtils.logError("JSON", "JSON", e);
        } catch (UnsupportedEncodingException e) {
            CommonUtils.logError("JSON", "Unsupported", e);
        } catch (Throwable e) {
            CommonUtils.logError("JSON", "", e);
        }

        return traceObj;
    }

    public static JsonObject buildFileSizeEntry(Context context, long size) {
        // The header is built for this context's cache key, and fs is added to the header rather
        // than to the outer object.
        JsonObject header = HeaderBuilder.getHeader(context, CommonUtils.getCacheKey(context));
        JsonObject eventObj = new JsonObject();

        try {
            JsonUtil.putExtValue(header, "fs", size);
            eventObj.put("header", header);
            eventObj.put("type", 2);
        } catch (Throwable e) {
            CommonUtils.logError("JSON", "", e);
        }

        return eventObj;
    }

    public static JsonObject buildEventEntry(Context context, String event, String label, Map attrs, int acc, String abValue, AbTestTag abTag, long timestamp) {
        JsonObject eventObj = new JsonObject();

        // These puts sit outside any try, so a failure here propagates to the caller.
        eventObj.put("time", timestamp);
        eventObj.put("key", event);
        eventObj.put("label", label);
        eventObj.put("acc", acc);

        // Null or empty attrs add no seg field; otherwise each entry is copied under seg
        // unchanged.
        if (attrs != null && attrs.size() > 0) {
            JsonObject segments = new JsonObject();
            Iterator iter = attrs.keySet().iterator();

            while (iter.hasNext()) {
                String key = (String) iter.next();
                segments.put(key, attrs.get(key));
            }

            eventObj.put("seg", segments);
        }

        JsonUtil.putExtValue(eventObj, "ne", CommonUtils.getNetworkCode(context));
        JsonUtil.putExtValue(eventObj, "session", (Object) SessionManager.getSessionId(context));
        // A random value from 0 to 99 is attached to each event.
        JsonUtil.putExtValue(eventObj, "$r", new Random().nextInt(100));

        // process name, pid and tid of the reporting thread
        String pid = CommonUtils.getProcessName(Process.myPid()) + '_' + Process.myPid() + '_' + Process.myTid();
        JsonUtil.putExtValue(eventObj, "pti", (Object) pid);

        if (!TextUtils.isEmpty(abValue)) {
            JsonUtil.putExtValue(eventObj, "abt", (Object) abValue);
            JsonUtil.putExtValue(eventObj, "ab", abTag);
        }

        attachAbTest(context, eventObj, event);
        return eventObj;
    }

    public static void attachAbTest(Context context, JsonObject eventObj, String event) {
        try {
            // With no A/B API installed, the event goes out without test fields.
            if (QHStatAgent.qhABTestAPI == null) {
                CommonUtils.logInfo("JSON", "qhABTestAPI is null return ", null);
                return;
            }

            String testConfig = QHStatAgent.qhABTestAPI.getTestConfig(context, event);
            if (TextUtils.isEmpty(testConfig)) {
                return;
            }
            // Invalid JSON throws here and is logged by the catch, leaving the event unchanged.
            JsonObject configObj = new JsonObject(testConfig);
            String testId = configObj.optString("testId");
            String planId = configObj.optString("planId");
            boolean isTest = configObj.optBoolean("isTest", false);

            // testId and planId are attached only as a pair; isTest is sent as 1 when true and
            // omitted otherwise.
            if (!TextUtils.isEmpty(testId) && !TextUtils.isEmpty(planId)) {
                JsonUtil.putExtValue(eventObj, "testId", (Object) testId);
                JsonUtil.putExtValue(eventObj, "planId", (Object) planId);

                if (isTest) {
                    JsonUtil.putExtValue(eventObj, "isTest", 1);
                }
            }
        } catch (Throwable e) {
            CommonUtils.logError("JSON", "", e);
        }
    }

    public static JsonObject buildSessionEntry(String activities, long startTime, long endTime, long duration, String label, String abValue, AbTestTag abTag) {
        JsonObject sessionObj = new JsonObject();

        try {
            sessionObj.put("start_millis", startTime);
            sessionObj.put("end_millis", endTime);
            sessionObj.put("duration", duration);
            sessionObj.put("activities", activities);
            sessionObj.put("label", label);

            if (!TextUtils.isEmpty(abValue)) {
                JsonUtil.putExtValue(sessionObj, "abt", (Object) abValue);
                // abTag is sent by name here. A null abTag with a non-empty abValue throws and is
                // logged, leaving the fields already put.
                JsonUtil.putExtValue(sessionObj, "ab", (Object) abTag.name());
            }
        } catch (Throwable e) {
            CommonUtils.logError("JSON", "", e);
        }

        return sessionObj;
    }
}
