/*
 * Runs one silent update request at a time. requestSilentUpdate clears the idle flag, creates a
 * fresh latch and posts a SilentUpdateTask to a dedicated worker thread. That task posts starters
 * to the main handler and waits on the latch. SilentUpdateFinisher then sets idle back to true.
 */
package com.lanbevan.updatesdk.core.silent;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lanbevan.utils.DebugLog;

import java.util.concurrent.CountDownLatch;

public class SilentUpdateScheduler {

    public CountDownLatch latch;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 3 seconds when debug logging is on at class load, otherwise 12 hours (43,200,000 ms).
     * Callbacks use this value as the type 1 prompt throttle.
     */
    public static final long intervalMillis = DebugLog.isDebug() ?
                                        3 * 1000 : 12 * 60 * 60 * 1000;

    /**
     * Set false by requestSilentUpdate and back to true only by SilentUpdateFinisher.
     */
    public boolean idle = true;

    public HandlerThread workerThread = new HandlerThread("queryTask");
    public Handler workerHandler;

    public static SilentUpdateScheduler INSTANCE = new SilentUpdateScheduler();

    public SilentUpdateScheduler() {

        // The thread must be started before getLooper, which waits until the looper exists.
        this.workerThread.start();
        this.workerHandler = new Handler(workerThread.getLooper());

    }

    public static long getInterval() {
        return intervalMillis;
    }

    public static SilentUpdateScheduler getInstance() {
        return INSTANCE;
    }

    public boolean isIdle() {
        return idle;
    }

    public void requestSilentUpdate(Context context, String packageName, int style) {

        if (idle) {

            idle = false;
            // A new latch for each request, since the previous round's latch is always left at
            // zero.
            latch = new CountDownLatch(1);
            workerHandler.post(new SilentUpdateTask(this, context, packageName, style));

        }

    }

    Runnable createTask(Context context, String packageName, int style, CountDownLatch latch) {

        return new SilentUpdateStarter(this, style, latch, packageName, context);

    }

}
