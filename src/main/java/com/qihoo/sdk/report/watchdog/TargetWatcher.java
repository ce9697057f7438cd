/*
 * Holds one monitored task's timing state: the stack that registered it and when it was
 * registered. Once the task has started, it also holds its start time and running thread, plus the
 * elapsed time and thread stack captured at each monitor tick.
 */
package com.qihoo.sdk.report.watchdog;

import android.os.SystemClock;

public final class TargetWatcher {
    public final StackTraceElement[] callerStack;
    public final Object target;
    public final long enqueueTime;

    public long tickTime;

    /**
     * A value of -1 means not started, and tickWatchers skips timing for such entries.
     */
    public long startTime = -1;

    public StackTraceElement[] tickStack;

    public Thread thread;

    public TargetWatcher(StackTraceElement[] callerStack, Object target) {
        this.callerStack = callerStack;
        this.target = target;
        this.enqueueTime = SystemClock.elapsedRealtime();
    }

    /**
     * Two targets of the same class with equal hashCode give keys with the same id.
     */
    public final TargetKey key() {
        return new TargetKey(target.getClass(), target.hashCode());
    }

    public final void markStarted() {
        this.startTime = SystemClock.elapsedRealtime();
        this.thread = Thread.currentThread();
    }

    public final void reset() {
        clear();
    }

    public final void clear() {
        this.tickTime = 0;
        this.startTime = -1;
        this.tickStack = null;
        this.thread = null;
    }

    public static final class TargetKey {
        public final Class type;
        public final long id;

        public TargetKey(Class type, long id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public final String toString() {
            return "c:" + this.type + ",id:" + this.id;
        }
    }
}
