/*
 * Runs the network and install steps of an update. checkAppStoreSignature stores the store's
 * signature result, which startAppStoreUpdate reads later. queryUpdateInfo fetches the server
 * response for an UpdateTask and feeds it to the task and to UpdateConfig. handleUpdate turns an
 * AppUpdateInfo into a download, or into an install when the file is already saved.
 */
package com.lanbevan.update;

import android.text.TextUtils;

import app.json.JsonException;
import app.json.JsonObject;

import com.lanbevan.UpdateManager;
import com.lanbevan.diffupdate.InstallSwitch;
import com.lanbevan.download.DownloadManager;
import com.lanbevan.download.task.DownloadTask;
import com.lanbevan.model.AppUpdateInfo;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.DebugLog;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.PrefUtils;
import com.lanbevan.utils.SignatureUtils;
import com.lanbevan.utils.http.HttpGetter;
import com.lanbevan.utils.report.ErrorReporter;

public class UpdateWorker {

    public boolean checkAppStoreSignature() {
        boolean isCorrect = SignatureUtils.checkSignature("com.qihoo.appstore", null);
        PrefUtils.put("pref_key_is_appstore_signature_correct", isCorrect);
        return isCorrect;
    }

    public boolean queryUpdateInfo(UpdateTask task) {
        int process = 2001;
        UpdateUtils.startDaemonService(AppContext.getContext(), process);
        String response = null;
        String url = null;

        // With no pkgName, the URL is built from defaultLabel and stored back into task.pkgName,
        // so a later call on the same task reuses that URL instead of building it again.
        if (TextUtils.isEmpty(task.pkgName)) {
            long time = System.currentTimeMillis();
            url = UpdateUtils.buildUpdateUrl(AppContext.getContext().getApplicationContext(),
                    task.defaultLabel);
            task.pkgName = url;
            DebugLog.d(
                    "UpdateWorker",
                    "getCheckUpdateUrl time = "
                            + (System.currentTimeMillis() - time) + "ms");
            long composeTime = System.currentTimeMillis();
            ErrorReporter.log("REQUEST: url =" + url);
            ErrorReporter.log("COMPOSE URL PARAMS: " + (composeTime - time) +"ms");
        } else {
            url = task.pkgName;
        }

        if (task != null && !TextUtils.isEmpty(url)) {
            HttpGetter getter = new HttpGetter(false);
            long httpStart = System.currentTimeMillis();
            response = getter.get(url);
            ErrorReporter.log("RESPOSE: " + (System.currentTimeMillis() - httpStart)+"ms");
            ErrorReporter.log("RESPOSE: hijacked="+getter.hijacked);
            ErrorReporter.log("RESPOSE: response="+response);

            // A parsable response returns true. Invalid JSON reports 10003 and returns false, and
            // an empty response reports 10002 and returns false.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JsonObject json = new JsonObject(response);
                    task.addInfo(json);
                    UpdateConfig.getInstance().parseConfig(json);
                    DebugLog.d("UpdateWorker", "queryUpdateInfo response = "
                            + response);
                    return true;
                } catch (JsonException e) {
                    e.printStackTrace();
                    ErrorReporter.report(10003);
                    return false;
                }
            }

            ErrorReporter.report(10002);
        }

        return false;
    }

    public boolean handleUpdate(final AppUpdateInfo info) {

        // Reuses the task already registered under info's key, keeping its state and save path; a
        // new one is built from info only when none exists.
        DownloadTask task = DownloadManager.getInstance().getTask(info.getKey());
        if(task == null) {
            task = info.toDownloadTask();
        }
        if (!InstallSwitch.getInstance().isEnabled() && task.hasPendingUrl()) {
            task.switchToBackup();
        }

        // A save path pointing to an existing file goes straight to install. Otherwise the task is
        // started, including a freshly built task that has no save path yet.
        if (!TextUtils.isEmpty(task.savePath)
                && FileUtils.isFileExists(task.savePath)) {
            ErrorReporter.log("INSTALL: begin");
            UpdateManager.getInstance().install(AppContext.getContext(), task);
        } else {
            ErrorReporter.log("DOWNLOAD: begin");
            DownloadManager.getInstance().startTask(task);
        }

        return true;
    }
}
