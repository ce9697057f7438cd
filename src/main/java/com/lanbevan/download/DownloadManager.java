package com.lanbevan.download;

import android.text.TextUtils;

import com.lanbevan.download.task.DownloadTask;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.Checks;
import com.lanbevan.utils.DebugLog;
import com.lanbevan.utils.KeyUtils;
import com.lanbevan.utils.download.DownloadCallback;
import com.lanbevan.utils.download.DownloadWorker;
import com.lanbevan.utils.report.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {
	public static DownloadManager instance = new DownloadManager();
	public DownloadThreadPool threadPool = new DownloadThreadPool();
	public List listeners = new ArrayList();
	public Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	static public DownloadManager getInstance() {
		return instance;
	}
	
	public void addListener(DownloadListener listener) {
		Checks.checkState("");
		listeners.add(listener);
	}
	
	public DownloadTask getTask(String downloadKey) {
		if (!TextUtils.isEmpty(downloadKey)) {
			return tasks.get(downloadKey);
		}

		return null;
	}
	
	public void cancelTask(DownloadTask task) {
		Checks.checkState("");
		
		if (task == null || task.future == null) {
			return;
		}

		task.state = 3;
		task.future.cancel(true);
	}
	
	public void startTask(DownloadTask task) {
		Checks.checkState("");
		
		if (TextUtils.isEmpty(task.url)) {
			ErrorReporter.reportCode(10008);
		}

		Checks.checkTrue(!TextUtils.isEmpty(task.url));
		tasks.put(task.key, task);
		
		task.state = 1;

		if (TextUtils.isEmpty(task.savePath)) {
			task.savePath = DownloadPaths.getInstance().resolveFilePath(task, false, false);
		}

		if (TextUtils.isEmpty(task.savePath)) {
			ErrorReporter.reportCode(10009);
			DebugLog.assertTrue(false);
			return;
		}

		DownloadWorker worker = new DownloadWorker(AppContext.getContext(), task, new CommonDownloadHandler());
		task.future = threadPool.getExecutorService().submit(worker);
	}
	
	public DownloadTask download(String url, String targetPath, DownloadCallback callback) {
		DownloadTask task = new DownloadTask();
		task.url = url;
		task.key = KeyUtils.makeKey(url);

		task.savePath = targetPath;
		
		if (TextUtils.isEmpty(task.savePath)) {
			task.savePath = DownloadPaths.getInstance().resolveFilePath(task, false, false);
		}
		
		DownloadWorker worker = new DownloadWorker(AppContext.getContext(), task, callback);
		threadPool.getExecutorService().submit(worker);
		
		return task;
	}
}
