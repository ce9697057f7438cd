/*
 * A one-shot holder: threads block in get until another thread supplies a value with set. The
 * volatile field gives both methods a lock-free fast path once a value exists. The lock and
 * condition only cover the first set and any waiters that arrive before it.
 */
package com.qihoo.sdk.report.base;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class ValueFuture {

    public final ReentrantLock lock = new ReentrantLock();
    public final Condition ready = lock.newCondition();
    public volatile Object value;

    // Only the first non-null value is kept.
    public final void set(Object value) {
        if (this.value != null) {
            return;
        }

        lock.lock();
        try {
            if (this.value != null) {
                return;
            }
            // If value is null, nothing changes and the woken waiters loop back into await.
            this.value = value;
            ready.signalAll();
        } finally {
            lock.unlock();
        }
    }

    // Blocks until a value has been set.
    public final Object get() throws InterruptedException {
        if (value != null) {
            return value;
        }

        lock.lock();
        try {
            while (value == null) {
                ready.await();
            }
            return value;
        } finally {
            lock.unlock();
        }
    }

}
