/*
 * Wraps a fixed-rate task, which the scheduling proxy has already registered, so that each run
 * marks its start and then resets its timing instead of unregistering.
 */
package com.qihoo.sdk.report.watchdog;

public final class TimedRunnable implements Runnable {
    public final Runnable delegate;
    public final TargetWatchersMonitor monitor;

    public TimedRunnable(Runnable delegate, TargetWatchersMonitor monitor) {
        this.delegate = delegate;
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        monitor.start(delegate);
        try {
            delegate.run();
        } finally {
            monitor.reset(delegate);
        }
    }
}
