package com.lanbevan.download;

import com.lanbevan.download.task.DownloadTask;

public interface DownloadListener {
	
	void onProgress(DownloadTask task);

	void onFinish(DownloadTask task, boolean succeed);
}
