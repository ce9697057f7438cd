package com.lanbevan.download;

import com.lanbevan.download.task.DownloadTask;
import com.lanbevan.utils.download.DownloadRequest;

import java.util.List;

public class FinishRunnable implements Runnable {
	
	public final DownloadRequest task;
	public final CommonDownloadHandler delegate;
	public final boolean success;

	public FinishRunnable(CommonDownloadHandler delegate, boolean succeed, DownloadRequest task) {
		this.delegate = delegate;
		this.success = succeed;
		this.task = task;
	}

	@Override
	public void run() {
		if (success) {
			task.statusCode = 200;
		}
		
		List<DownloadListener> lst=DownloadManager.getInstance().listeners;
		
		for(DownloadListener listener:lst) {
			if (listener != null) {
				listener.onFinish((DownloadTask) task, success);
			}
		}
	}
}
