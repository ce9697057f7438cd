/*
 * Receives the result of one silent update check and decides whether to prompt the user. Several
 * callbacks for one request share a latch of count 1. The first one that finds an update worth
 * prompting counts the latch down and shows the tip dialog; later ones see a count of 0 and stay
 * quiet. The task index links the callback to its entry in UpdateEngine so onUpdateResult can
 * remove it.
 */
package com.lanbevan.updatesdk.core.silent;

import com.qihoo.updatesdk.lib.UpdateTipDialogActivity;
import com.lanbevan.download.DownloadManager;
import com.lanbevan.download.task.CacheCleaner;
import com.lanbevan.download.task.DownloadTask;
import com.lanbevan.model.AppUpdateInfo;
import com.lanbevan.update.UpdateCallback;
import com.lanbevan.update.UpdateEngine;
import com.lanbevan.update.UpdateTask;
import com.lanbevan.updatesdk.core.TipThrottle;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.DebugLog;
import com.lanbevan.utils.report.ErrorReporter;

import java.util.concurrent.CountDownLatch;

public class SilentUpdateCallback implements UpdateCallback {

    /**
     * Passed through unchanged to the tip dialog.
     */
    public int style = 0;

    /**
     * Stays -1 until setTaskIndex is called, and onUpdateResult skips removal while it is -1.
     */
    public int taskIndex = -1;

    /**
     * Minimum gap in ms between type 1 prompts, handed to TipThrottle.
     */
    public long timeoutMillis;

    public CountDownLatch latch;

    /**
     * Creation time, used only to log how long the check took to answer.
     */
    public long createTime;

    public SilentUpdateCallback(int style, long timeoutMillis, CountDownLatch latch) {

        this.style = style;
        this.timeoutMillis = timeoutMillis;
        this.latch = latch;

        createTime = System.currentTimeMillis();

    }

    public void setTaskIndex(int idx) {

        this.taskIndex = idx;

    }

    /**
     * Only the first info is examined, and a prompt needs that no download task exists yet for its
     * key. Type 2 always prompts, type 1 prompts at most once per timeoutMillis, and other types
     * stay silent and clean the cache.
     */
    @Override
    public int checkUpdate(UpdateTask task, Boolean[] isWifi) {

        ErrorReporter.report(
                "[UpdateSilentThread]: Thread" + taskIndex + " uses " + (System.currentTimeMillis() - createTime) + "ms");

        if (task != null && task.infos != null && task.infos.size() > 0) {

            AppUpdateInfo appInfo = (AppUpdateInfo) task.infos.get(0);

            DownloadTask dt = DownloadManager.getInstance().getTask(appInfo.getKey());

            ErrorReporter.report("PARSE: updateType=" + appInfo.updateType);

            int updateType = appInfo.updateType;

            // Type 0, or a download task already existing for the key, means no prompt and a cache
            // clean.
            if (updateType != 0 && dt == null) {

                if (updateType == 2) {

                    if (!tryFinishLatch()) {

                        ErrorReporter.report("PARSE: has new version in server");
                        UpdateTipDialogActivity.show(AppContext.get(), task.taskId, appInfo, style);

                    }

                } else if (updateType == 1) {

                    // The throttle is checked before the latch. A type 1 result inside the window
                    // neither prompts nor counts down, so the waiting thread keeps waiting for
                    // another callback or its timeout. If the latch is already at zero, the
                    // throttle time is still recorded although no dialog shows.
                    if (TipThrottle.shouldShowTip(timeoutMillis)) {

                        if (!tryFinishLatch()) {

                            ErrorReporter.report("PARSE: has new version in server");
                            UpdateTipDialogActivity.show(AppContext.get(), task.taskId, appInfo, style);

                        }

                    }

                } else {
                    // keep silent
                    CacheCleaner.getInstance().startClean();
                }

            } else {

                ErrorReporter.report("PARSE: local version is the latest");
                CacheCleaner.getInstance().startClean();

            }

        }

        // Set on every path, including a null or empty task, together with the return value 2.
        isWifi[0] = true;
        return 2;
    }

    /**
     * Returns false when this call took the latch from 1 to 0, which lets the caller show the
     * dialog. Returns true when the latch is null or already released, which suppresses the
     * dialog.
     */
    private boolean tryFinishLatch() {

        if (latch != null && latch.getCount() == 1) {

            latch.countDown();
            if (DebugLog.isDebug()) {
                DebugLog.log("UpdateSilentThread", "UpdateInfoSucess, taskIndex = " + taskIndex);
            }
            ErrorReporter.report(
                    "[UpdateSilentThread]: Thread" + taskIndex + " success");
            return false;

        }

        return true;

    }

    @Override
    public void onUpdateResult(boolean hasNewVersion, int mode, UpdateTask task, AppUpdateInfo info) {

        if (taskIndex != -1) {

            // Frees this attempt's slot in UpdateEngine once the result is in.
            UpdateEngine.getInstance().removeTask(taskIndex);

        }

    }

}
