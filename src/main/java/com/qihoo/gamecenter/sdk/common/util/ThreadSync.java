/*
 * A busy flag that lets threads block until another thread releases it or marks the work finished.
 * Every method synchronizes on the instance, and unlock and finish wake all waiters through
 * notifyAll.
 */
package com.qihoo.gamecenter.sdk.common.util;

public class ThreadSync {
	public boolean busy = false;

	public boolean done;

	public synchronized boolean isBusy() {
		return this.busy;
	}

	public synchronized void lock() {
		this.busy = true;
	}

	public synchronized void unlock() {
		this.busy = false;
		notifyAll();
	}

	/**
	 * An interrupt is logged and the wait resumes, so this returns only once busy is false.
	 */
	public synchronized void waitUntilFree() {
		while (this.busy)
			try {
				wait();
			} catch (InterruptedException e) {
				CommonLog.logError("ThreadSync", "", e);
			}
	}

	public synchronized boolean isDone() {
		return this.done;
	}

	public synchronized void finish() {
		this.busy = false;
		this.done = true;
		notifyAll();
	}

	/**
	 * The finally block clears busy after the first wait returns, whether by notify, timeout or
	 * interrupt, so the loop ends after at most one wait of timeout ms.
	 */
	public synchronized void waitUntilFreeTimeout(long timeout) {
		while (this.busy)
			try {
				wait(timeout);
			} catch (InterruptedException e) {
				CommonLog.logError("ThreadSync", "", e);
			} finally {
				this.busy = false;
			}
	}
}
