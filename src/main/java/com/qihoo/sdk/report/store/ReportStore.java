/*
 * Storage backend for reports waiting to be uploaded; ReportStoreHelper gets an implementation
 * from StoreFactory and forwards to it.
 */
package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.config.ControlFlag;

import app.json.JsonObject;

public interface ReportStore {
    void deleteFile();

    void flush();

    /**
     * ReportSender calls this after each successful send and counts false results toward deleting
     * the file.
     */
    boolean hasData();

    boolean isWriteEnabled(Context context);

    /**
     * ReportSender treats a zero-length result as nothing left and a "{}" package as empty.
     */
    byte[] readPackage(Context context);

    void saveControlFlag(Context context, String key, ControlFlag controlFlag);

    void saveEvent(Context context, String appKey, String type, JsonObject jsonObject, QHStatAgent.DataUploadLevel dataUploadLevel);

    void saveExceptionData(Context context, String appKey, String type, String id, JsonObject jsonObject, QHStatAgent.DataUploadLevel dataUploadLevel);

    void saveText(Context context, String key, String type);

    void saveTimedData(Context context, String appKey, JsonObject jsonObject, long type, QHStatAgent.DataUploadLevel dataUploadLevel);
}
