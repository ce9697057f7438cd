/*
 * Wraps a one-off or fixed-delay task so that each run registers, starts and finally unregisters
 * it. Because register runs here, the caller stack is the worker thread's own stack.
 */
package com.qihoo.sdk.report.watchdog;

public final class WatchedRunnable implements Runnable {
    public final Runnable delegate;
    public final TargetWatchersMonitor monitor;

    public WatchedRunnable(Runnable delegate, TargetWatchersMonitor monitor) {
        this.delegate = delegate;
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        monitor.register(delegate);
        monitor.start(delegate);
        try {
            delegate.run();
        } finally {
            monitor.unregister(delegate);
        }
    }
}
