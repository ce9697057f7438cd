package com.lanbevan.update;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UpdateThreadPool {

	public ThreadPoolExecutor executor;
	public ThreadFactory threadFactory = null;

	public UpdateThreadPool() {

		threadFactory = new UpdateThreadFactory(this);
		executor = new ThreadPoolExecutor(2, 4,
				10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), threadFactory);

		executor.allowCoreThreadTimeOut(true);
	}

	public ExecutorService getExecutorService() {
		return executor;
	}
}
