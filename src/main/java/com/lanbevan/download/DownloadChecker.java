package com.lanbevan.download;

import com.lanbevan.utils.ApkUtils;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.download.DownloadRequest;

public class DownloadChecker {
	
	public static DownloadChecker instance = new DownloadChecker();
	
	static public DownloadChecker getInstance() {
		return instance;
	}
	
	public static boolean isDownloaded(DownloadRequest task) {
		if (ApkUtils.verifyApk(task.savePath, task.signature)) {
			return true;
		}
		if (FileUtils.checkMd5(task.savePath, task.md5)) {
			return true;
		}
		return false;
	}
}
