/*
 * Each run asks for the daemon service to start, then reposts itself on the shared main-looper
 * handler after one day divided by the current frequency, e.g. frequency 4 gives a 6-hour delay.
 */
package com.lanbevan.update;

import com.lanbevan.utils.AppContext;

/**
 * 定期检查更新
 */
public final class UpdatePollTask implements Runnable {

    @Override
    public void run() {
        int pollProcessType = 20031;

        UpdateUtils.startDaemonService(AppContext.getContext(), pollProcessType);
        final int updateFrequency = UpdateUtils.getUpdateFrequency();
        if (updateFrequency >= 0) {
            final long PRE_DAY = 86400000;
            long delayFromNow = PRE_DAY / updateFrequency;
            UpdateUtils.getHandler().postDelayed(this, delayFromNow);
        }
    }
}
