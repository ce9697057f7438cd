/*
 * Makes daemon threads named update_download_1, update_download_2 and so on from the counter, so
 * download threads do not keep the process alive.
 */
package com.lanbevan.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadThreadFactory implements ThreadFactory {
	public final DownloadThreadPool pool;
	public final AtomicInteger count = new AtomicInteger();

	public DownloadThreadFactory(DownloadThreadPool pool) {
		this.pool = pool;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, "update_download_" + count.incrementAndGet());
		t.setDaemon(true);
		return t;
	}
}
