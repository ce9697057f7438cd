/*
 * Turns download events into notifications labelled with the app name. Progress is posted as a
 * whole percentage, and a finished download posts a success or failure result. The name is looked
 * up once at construction, and the default label stays when that lookup comes back empty.
 */
package com.lanbevan.updatesdk.core;

import android.text.TextUtils;

import com.lanbevan.download.DownloadListener;
import com.lanbevan.download.task.DownloadTask;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.ApkUtils;
import com.lanbevan.utils.notification.NotificationUtils;

import java.io.File;

public class DownloadNotifier implements DownloadListener {

    /**
     * Starts at -1 so the first computed percentage, even 0, differs and is shown.
     */
    public int lastProgress = -1;

    public String appName = "调试应用";

    public DownloadNotifier(String packageName) {

        // 应用名称不能为空
        String name = ApkUtils.getAppName(AppContext.get(), packageName);
        if (!TextUtils.isEmpty(name)) {
            this.appName = name;
        }

    }

    @Override
    public void onProgress(DownloadTask task) {

        if (task == null) {
            return;
        }

        // Guards the division below against an unknown total size.
        if (task.totalSize == 0) {
            return;
        }

        // Multiplying before dividing keeps precision, e.g. 100 * 512 / 2048 = 25. A notification
        // is posted only when that whole percentage changes.
        int progress = (int) ((100 * task.downloadedSize) / task.totalSize);
        if (lastProgress != progress) {
            NotificationUtils.showProgress(AppContext.get(), this.appName, progress, 100L);
            lastProgress = progress;
        }
    }

    private void error() {

        NotificationUtils.showResult(AppContext.get(), this.appName, false);

    }

    @Override
    public void onFinish(DownloadTask task, boolean success) {

        if (success) {

            // A success with no task or save path is reported as a failure.
            if (task == null || task.savePath == null) {
                error();
                return;
            }

            File file = new File(task.savePath);
            // The shown result depends on the file being present on disk, not only on the success
            // flag.
            boolean dlSuc = file.exists();
            NotificationUtils.showResult(AppContext.get(), this.appName, dlSuc);

        } else {
            error();
        }

    }

}
