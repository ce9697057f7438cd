package com.qihoo.sdk.report.executor;

import android.content.Context;

import com.qihoo.sdk.report.watchdog.WatcherHandlerManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计任务的单线程执行器，由超时监控包装：运行过久的任务会被上报
 */
public class TaskExecutor {
	public static volatile TaskExecutor instance;
	private final ExecutorService executor;

	private TaskExecutor(Context context) {
		WatcherHandlerManager.getInstance(context);
		executor = WatcherHandlerManager.wrapExecutor(Executors.newSingleThreadExecutor());
	}

	public static TaskExecutor getInstance(Context context) {
		if (instance == null) {
			synchronized (TaskExecutor.class) {
				if (instance == null) {
					instance = new TaskExecutor(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
