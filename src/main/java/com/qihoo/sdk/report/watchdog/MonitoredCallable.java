/*
 * Wraps a Callable so the shared monitor registers and starts tracking it just before it runs, and
 * drops it afterwards.
 */
package com.qihoo.sdk.report.watchdog;

import java.util.concurrent.Callable;

public final class MonitoredCallable implements Callable {
    public final Callable callable;
    public final TargetWatchersMonitor monitor;

    public MonitoredCallable(Callable callable, TargetWatchersMonitor monitor) {
        this.callable = callable;
        this.monitor = monitor;
    }

    @Override
    public final Object call() throws Exception {
        monitor.register(callable);
        monitor.start(callable);
        try {
            return callable.call();
        } finally {
            // Sits in finally so a thrown exception still removes the entry.
            monitor.unregister(callable);
        }
    }
}
