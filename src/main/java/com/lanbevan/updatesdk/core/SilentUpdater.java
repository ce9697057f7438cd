/*
 * Singleton entry point that starts a silent update only while the scheduler is idle. A request
 * arriving while another runs is not queued; it is reported with error code 10000.
 */
package com.lanbevan.updatesdk.core;

import android.content.Context;

import com.lanbevan.updatesdk.core.silent.SilentUpdateScheduler;
import com.lanbevan.utils.report.ErrorReporter;

public class SilentUpdater {

    public static final SilentUpdater INSTANCE = new SilentUpdater();

    public static SilentUpdater getInstance() {
        return INSTANCE;
    }

    public void startUpdate(Context context, String packageName, int style) {

        if (SilentUpdateScheduler.getInstance().isIdle()) {
            SilentUpdateScheduler.getInstance().requestSilentUpdate(context, packageName, style);
        } else {
            ErrorReporter.reportError(10000);
        }

    }

}
