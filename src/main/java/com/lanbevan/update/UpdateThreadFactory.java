/*
 * Makes daemon threads named update_query_1, update_query_2 and so on, numbered from the shared
 * counter, for the update query pool.
 */
package com.lanbevan.update;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class UpdateThreadFactory implements ThreadFactory {
	public final UpdateThreadPool pool;
	public final AtomicInteger count = new AtomicInteger();

	public UpdateThreadFactory(UpdateThreadPool pool) {
		this.pool = pool;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, "update_query_" + count.incrementAndGet());
		t.setDaemon(true);
		return t;
	}
}
