package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.config.ControlFlag;

import app.json.JsonObject;

/**
 * Storage backend for queued report packages. readPackage must return an empty array once nothing
 * remains, because that ends ReportSender.sendAllPackages.
 */
public interface ReportStore {
    void deleteFile();

    void flush();

    boolean hasData();

    boolean isWriteEnabled(Context context);

    byte[] readPackage(Context context);

    void saveControlFlag(Context context, String str, ControlFlag controlFlag);

    void saveEvent(Context context, String str, String str2, JsonObject jsonObject, QHStatAgent.DataUploadLevel dataUploadLevel);

    void saveExceptionData(Context context, String str, String str2, String str3, JsonObject jsonObject, QHStatAgent.DataUploadLevel dataUploadLevel);

    void saveText(Context context, String str, String str2);

    void saveTimedData(Context context, String str, JsonObject jsonObject, long j, QHStatAgent.DataUploadLevel dataUploadLevel);
}
