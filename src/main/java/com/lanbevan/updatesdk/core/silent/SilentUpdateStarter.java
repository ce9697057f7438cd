/*
 * One update check attempt, run on the main handler. It creates a callback that shares the
 * request's latch and uses the update interval as its throttle. It registers that callback with
 * UpdateEngine to get a task index, then starts that task.
 */
package com.lanbevan.updatesdk.core.silent;

import android.content.Context;

import com.lanbevan.update.UpdateEngine;
import com.lanbevan.utils.DebugLog;
import com.lanbevan.utils.report.ErrorReporter;

import java.util.concurrent.CountDownLatch;

public class SilentUpdateStarter implements Runnable{

    public final SilentUpdateScheduler scheduler;

    public final int style;

    public final CountDownLatch latch;

    public final String packageName;

    public final Context context;

    public SilentUpdateStarter(SilentUpdateScheduler scheduler,
                               int style, CountDownLatch latch, String packageName,
                               Context context) {

        this.scheduler = scheduler;

        this.style = style;

        this.latch = latch;

        this.packageName = packageName;

        this.context = context;

    }

    @Override
    public void run() {

        SilentUpdateCallback callback = new SilentUpdateCallback(
                style, SilentUpdateScheduler.getInterval(), latch);

        int idx = UpdateEngine.getInstance().addTask(packageName, callback);
        // The index is set before the task starts, so the callback's logs and its removal in
        // onUpdateResult refer to this task.
        callback.setTaskIndex(idx);

        ErrorReporter.report("[UpdateSilentThread]: Thread" + idx + " start");
        UpdateEngine.getInstance().startTask(context, idx);
        if (DebugLog.isDebug()) {
            DebugLog.log("UpdateSilentThread", "taskIndex = " + idx);
        }

    }

}
