package com.lanbevan.download;

import com.lanbevan.download.task.DownloadTask;
import com.lanbevan.utils.download.DownloadRequest;

import java.util.Iterator;
import java.util.List;

public class ProgressRunnable implements Runnable {
	
	public final DownloadRequest task;
	public final CommonDownloadHandler delegate;

	public ProgressRunnable(CommonDownloadHandler delegate, DownloadRequest task) {
		this.delegate = delegate;
		this.task = task;
	}

	@Override
	public void run() {
		List arrayList = DownloadManager.getInstance().listeners;
		Iterator iterator = arrayList.iterator();
		while (iterator.hasNext()) {
			DownloadListener listener = (DownloadListener) iterator.next();
			if (listener != null) {
				listener.onProgress((DownloadTask) task);
			}
		}
	}
}
