package com.lanbevan.download.task;

import android.text.TextUtils;

import com.lanbevan.utils.download.DownloadRequest;

import java.util.concurrent.Future;

public class DownloadTask extends DownloadRequest {

	public Future future;
	public String label;
	public int type;
	public int action;
	public String key;
	public int version;
	
	//备用下载地址
	public String backupUrl;
	public long backupSize;
	public String backupMd5;
	public String pendingUrl;
	public String tmpPath;
	public long resumeOffset;

	public boolean autoInstall = true;

	public DownloadTask() {
	}

	public boolean hasPendingUrl() {
		return !TextUtils.isEmpty(pendingUrl);
	}

	public void switchToBackup() {
		url = backupUrl;
		totalSize = backupSize;
		md5 = backupMd5;
		statusCode = 0;
		downloadedSize = 0;
		
		savePath = null;
		pendingUrl = null;
		tmpPath = null;
		resumeOffset = 0;
		
		//最多备份一个
		backupUrl = null;
		backupMd5 = null;
		backupSize = 0;
	}
}
