/*
 * Static front for the single ReportStore obtained from ReportStoreProvider. Each forwarding
 * method first runs init with the given context if no store is set, so callers need no setup call,
 * then forwards with the app key from ReportUtil. Some saves then run checkReportPolicy, which
 * triggers a non-forced upload when the policy mode is 1: saveTypedEvent and saveActivity always,
 * saveCustomEvent and saveException only when isAsync, saveEvent and saveTerminate never.
 */
package com.qihoo.qpush.report.store;

import android.content.Context;

import app.json.JsonObject;
import com.qihoo.qpush.report.QHStatAgent;
import com.qihoo.qpush.report.control.EventCallback;
import com.qihoo.qpush.report.util.ReportUtil;

/**
 * <p/>
 * 提供事件存储、读取、上报等操作。
 */

public class StoreFacade {
	/**
	 * Null until init, which the first forwarding call runs if needed.
	 */
	public static ReportStore store;

	public static void init(Context context) {
		ReportStoreProvider.init(context);
		store = ReportStoreProvider.get();
	}

	public static boolean isInitialized() {
		return store != null;
	}

	public static boolean isFull(Context context) {
		if (!isInitialized()) {
			init(context);
		}
		return store.isFull(context);
	}

	public static void flush(Context context) {
		if (!isInitialized()) {
			init(context);
		}
		store.flush(context);
	}

	public static byte[] readPersisted(Context context) {
		if (!isInitialized()) {
			init(context);
		}
		return store.readPersisted(context);
	}

	public static boolean hasPending(Context context) {
		if (!isInitialized()) {
			init(context);
		}
		return store.hasPending(context);
	}

	/**
	 * Inverse of hasPending, so it also initializes the store on first use.
	 */
	public static boolean isEmpty(Context context) {
		return !hasPending(context);
	}

	public static void deletePackage(Context context) {
		if (!isInitialized()) {
			init(context);
		}
		store.deletePackage(context);
	}

	/**
	 * Modes other than 1 do nothing here; any failure is only logged, so a policy lookup error
	 * never fails the save that preceded it.
	 */
	public static void checkReportPolicy(Context context) {
		try {
			int policyMode = ReportUtil.getReportPolicyMode(context);
			ReportUtil.log("QHStore", "getReportPolicyMode=" + policyMode);

			if (policyMode == 1) {
				ReportUtil.triggerUpload(context, false);
			}
		} catch (Throwable e) {
			ReportUtil.log("QHStore", "", e);
		}
	}

	/**
	 * Unlike most saves, this never checks the report policy afterwards.
	 */
	public static void saveEvent(Context context, JsonObject jsonObject, long timeInMillis, QHStatAgent.DataUploadLevel dataUploadLevel) {

		if (!isInitialized()) {
			init(context);
		}
		store.saveEvent(context, ReportUtil.getAppKey(context), jsonObject, timeInMillis, dataUploadLevel);
	}

	public static void saveCustomEvent(Context context, JsonObject jsonObject, boolean isAsync, QHStatAgent.DataUploadLevel dataUploadLevel) {
		if (!isInitialized()) {
			init(context);
		}
		// The caller's dataUploadLevel is forwarded as given; EventReporter always passes L5.
		store.saveTypedEvent(context, ReportUtil.getAppKey(context), "event", jsonObject, dataUploadLevel);
		if (isAsync) {
			checkReportPolicy(context);
		}
	}

	/**
	 * Always stored at L5 and always followed by a policy check.
	 */
	public static void saveTypedEvent(Context context, JsonObject jsonObject, String eventType) {
		if (!isInitialized()) {
			init(context);
		}
		store.saveTypedEvent(context, ReportUtil.getAppKey(context), eventType, jsonObject, QHStatAgent.DataUploadLevel.L5);
		checkReportPolicy(context);
	}

	public static void saveActivity(Context context, String activityId, JsonObject jsonObject, QHStatAgent.DataUploadLevel dataUploadLevel) {
		if (!isInitialized()) {
			init(context);
		}
		store.saveTypedEvent(context, ReportUtil.getAppKey(context), "activity", activityId, jsonObject, dataUploadLevel);
		checkReportPolicy(context);
	}

	/**
	 * errorStr is the extra key of the typed save; the level is always L5.
	 */
	public static void saveException(Context context, String errorStr, JsonObject jsonObject, boolean isAsync) {
		if (!isInitialized()) {
			init(context);
		}
		store.saveTypedEvent(context, ReportUtil.getAppKey(context), "exception", errorStr, jsonObject, QHStatAgent.DataUploadLevel.L5);
		if (isAsync) {
			checkReportPolicy(context);
		}
	}

	/**
	 * No policy check follows, so saving a terminate record never triggers an upload here.
	 */
	public static void saveTerminate(Context context, JsonObject jsonObject) {
		if (!isInitialized()) {
			init(context);
		}
		store.saveTypedEvent(context, ReportUtil.getAppKey(context), "terminate", jsonObject, QHStatAgent.DataUploadLevel.L5);
	}

	public static void saveString(Context context, String key, String value) {
		if (!isInitialized()) {
			init(context);
		}
		store.storeString(context, key, value);
	}

	public static void dispatchCallback(Context context, String appSecret, EventCallback eventCallback) {
		if (!isInitialized()) {
			init(context);
		}
		store.dispatchCallback(context, appSecret, eventCallback);
	}
}
