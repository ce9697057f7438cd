package com.lanbevan.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThreadPool {
	public ThreadPoolExecutor executor;
    public ThreadFactory threadFactory = null;

    public DownloadThreadPool() {
        threadFactory = new DownloadThreadFactory(this);
        executor = new ThreadPoolExecutor(2, 2,
                10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
    }

    public ExecutorService getExecutorService() {
        return executor;
    }

}
