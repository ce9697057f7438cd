package com.lanbevan.download;

import android.os.Handler;
import android.os.Looper;

import com.lanbevan.utils.DebugLog;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.ThreadUtils;
import com.lanbevan.utils.download.DownloadCallback;
import com.lanbevan.utils.download.DownloadRequest;
import com.lanbevan.utils.report.ErrorReporter;

public class CommonDownloadHandler implements DownloadCallback {
	public String tag = "CommonDownloadDelegate";
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final long mainThreadId = ThreadUtils.getMainThreadId();
	
	@Override
	public boolean prepare(DownloadRequest task) {
		long tmpFileLen = FileUtils.getFileLength(task.savePath);
		if (tmpFileLen > 0) {
			if (tmpFileLen == task.totalSize) {
				boolean isDownloaded = DownloadChecker.getInstance().isDownloaded(task);
				if (isDownloaded) {
					ErrorReporter.reportMessage("DOWNLOAD: file exist, md5 is verified");
					task.downloadedSize = task.totalSize;
					return true;
				} else {
					FileUtils.deleteFile(task.savePath);
					task.downloadedSize = 0;
				}
			} else if (tmpFileLen > task.totalSize) {
				FileUtils.deleteFile(task.savePath);
				task.downloadedSize = 0;
			} else {
				task.downloadedSize = tmpFileLen;
			}
		} else {
			task.downloadedSize = 0;
		}
		return false;
	}

	@Override
	public int onProgressChanged(DownloadRequest task) {
		
		DebugLog.log(tag, "CommonDownloadDelegate onProgressChanged " + task.statusCode + " " + task.downloadedSize + " " + task.totalSize + " " + task.url);
		
		if (Thread.currentThread().getId() != mainThreadId) {
			handler.post(new ProgressRunnable(this, task));
		}

		return 0;
	}

	@Override
	public int onFinishDownload(DownloadRequest task, boolean succeed) {
		if (Thread.currentThread().getId() != mainThreadId) {
			DebugLog.log(tag, "onFinishDownload " + FileUtils.getFileLength(task.savePath));
			handler.post(new FinishRunnable(this, succeed, task));
		}
		return 0;
	}
}
