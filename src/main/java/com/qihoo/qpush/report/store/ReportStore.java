/*
 * Contract of the event store that StoreFacade forwards to: saving events, tracking fullness and
 * pending data, handing out a persisted package for upload and dropping it afterwards, plus string
 * storage and callback dispatch.
 */
package com.qihoo.qpush.report.store;

import android.content.Context;

import app.json.JsonObject;
import com.qihoo.qpush.report.QHStatAgent;
import com.qihoo.qpush.report.control.EventCallback;

/**
 * <p/>
 * 定义事件存储、读取、上报等操作。
 */
public interface ReportStore {
	public void saveEvent(Context context, String appKey, JsonObject object, long timeInMillis, QHStatAgent.DataUploadLevel dataUploadLevel);

	public void saveTypedEvent(Context context, String appKey, String eventType, JsonObject object, QHStatAgent.DataUploadLevel dataUploadLevel);

	/**
	 * StoreFacade passes an activity id or an error string as the extra key here.
	 */
	public void saveTypedEvent(Context context, String appKey, String eventType, String activityId, JsonObject object, QHStatAgent.DataUploadLevel dataUploadLevel);

	public boolean isFull(Context context);

	public byte[] readPersisted(Context context);

	public boolean hasPending(Context context);

	public void flush(Context context);

	/**
	 * Drops the package readPersisted returned, once it was uploaded.
	 */
	public void deletePackage(Context context);

	public void storeString(Context context, String key, String value);

	public void dispatchCallback(Context context, String appSecret, EventCallback eventCallback);

}
