/*
 * Static front for one shared ReportStore: each method creates the store through StoreFactory on
 * first use, then forwards with the context's app key and a fixed type such as "event",
 * "exception" or "terminate". Exception saves, and event saves that ask for it, run a policy check
 * afterwards.
 */
package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.base.CommonUtils;
import com.qihoo.sdk.report.config.ControlFlag;

import app.json.JsonObject;

public final class ReportStoreHelper {
    /**
     * ReportSender also reads this field directly after checking isInitialized.
     */
    public static ReportStore store;

    /**
     * The factory gets the context before building the store, and a repeated call replaces the
     * shared store.
     */
    public static void init(Context context) {
        StoreFactory.initialize(context);
        store = StoreFactory.createStore();
    }

    public static boolean isInitialized() {
        return store != null;
    }

    public static boolean isWriteEnabled(Context context) {
        if (isInitialized()) {
            return store.isWriteEnabled(context);
        }
        init(context);
        return store.isWriteEnabled(context);
    }

    public static boolean hasData(Context context) {
        if (isInitialized()) {
            return store.hasData();
        }
        init(context);
        return store.hasData();
    }

    /**
     * Only report policy mode 1 turns the policy off; other modes leave it unchanged, and errors
     * are only logged.
     */
    public static void checkPolicy(Context context) {
        try {
            int reportPolicyMode = CommonUtils.getReportPolicyMode(context);
            CommonUtils.logInfo("QHStore", "getReportPolicyMode=" + reportPolicyMode);
            if (reportPolicyMode == 1) {
                CommonUtils.setPolicyEnabled(context, false);
            }
        } catch (Throwable th) {
            CommonUtils.logError("QHStore", "", th);
        }
    }

    /**
     * withPolicyCheck asks for a policy check after saving.
     */
    public static void saveEvent(Context context, JsonObject jsonObject, boolean withPolicyCheck, QHStatAgent.DataUploadLevel dataUploadLevel) {
        if (isInitialized()) {
            store.saveEvent(context, CommonUtils.getAppKey(context), "event", jsonObject, dataUploadLevel);
        } else {
            init(context);
            store.saveEvent(context, CommonUtils.getAppKey(context), "event", jsonObject, dataUploadLevel);
        }
        if (withPolicyCheck) {
            checkPolicy(context);
        }
    }

    /**
     * Timed variant: type is passed straight to saveTimedData, and no policy check follows.
     */
    public static void saveEvent(Context context, JsonObject jsonObject, long type, QHStatAgent.DataUploadLevel dataUploadLevel) {
        if (isInitialized()) {
            store.saveTimedData(context, CommonUtils.getAppKey(context), jsonObject, type, dataUploadLevel);
        } else {
            init(context);
            store.saveTimedData(context, CommonUtils.getAppKey(context), jsonObject, type, dataUploadLevel);
        }
    }

    /**
     * Always saved at level L5 with the label passed as the id, and always followed by a policy
     * check.
     */
    public static void saveException(Context context, String label, JsonObject jsonObject) {
        if (isInitialized()) {
            store.saveExceptionData(context, CommonUtils.getAppKey(context), "exception", label, jsonObject, QHStatAgent.DataUploadLevel.L5);
        } else {
            init(context);
            store.saveExceptionData(context, CommonUtils.getAppKey(context), "exception", label, jsonObject, QHStatAgent.DataUploadLevel.L5);
        }
        checkPolicy(context);
    }

    /**
     * Key and type pass through unchanged, with no app key added.
     */
    public static void saveText(Context context, String key, String type) {
        if (isInitialized()) {
            store.saveText(context, key, type);
        } else {
            init(context);
            store.saveText(context, key, type);
        }
    }

    public static void saveControlFlag(Context context, String key, ControlFlag controlFlag) {
        if (isInitialized()) {
            store.saveControlFlag(context, key, controlFlag);
        } else {
            init(context);
            store.saveControlFlag(context, key, controlFlag);
        }
    }

    /**
     * Saved as type "terminate" at level L5, with no policy check.
     */
    public static void saveTerminate(Context context, JsonObject jsonObject) {
        if (isInitialized()) {
            store.saveEvent(context, CommonUtils.getAppKey(context), "terminate", jsonObject, QHStatAgent.DataUploadLevel.L5);
        } else {
            init(context);
            store.saveEvent(context, CommonUtils.getAppKey(context), "terminate", jsonObject, QHStatAgent.DataUploadLevel.L5);
        }
    }
}
