package com.lanbevan.download.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanbevan.download.DownloadPaths;

import java.io.File;

public class CacheCleaner {
	public static CacheCleaner instance = new CacheCleaner();
	public AsyncTask cleanTask;

	public static void clean(CacheCleaner cleaner) {
		cleaner.deleteApks();
	}

	private AsyncTask createTask() {
		return new CleanTask(this);
	}

	private void deleteApks() {
		String dir = DownloadPaths.getInstance().getDownloadDir();
		try {
			File file = new File(dir);
			if (file.exists()) {
				File[] tempList = file.listFiles();
				if (tempList != null && tempList.length > 0) {
					for (int i = 0; i < tempList.length; i++) {
						File fileItem = tempList[i];
						if (fileItem.exists() && !TextUtils.isEmpty(fileItem.getName()) && fileItem.getName().endsWith("apk")) {//只删除apk文件
							fileItem.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isFinished() {
		return this.cleanTask == null || this.cleanTask.getStatus() == AsyncTask.Status.FINISHED;
	}

	public void startClean() {
		if (this.cleanTask == null || this.cleanTask.getStatus() == AsyncTask.Status.FINISHED) {
			this.cleanTask = createTask();
			this.cleanTask.execute(new Void[0]);
		}
	}

	static public CacheCleaner getInstance() {
		return instance;
	}
}
