package com.lanbevan.check;

import android.content.Context;

import com.lanbevan.download.task.DownloadTask;
import com.lanbevan.utils.ApkUtils;

public class AppInstallChecker {
	
	public static boolean isInstalled(Context context, DownloadTask task) {
		if (PackageNameChecker.isInstalled(context, task.savePath)) {
			return true;
		}
		if (1 == task.type) {			
			return false;
		}
		
		if (PackageFileChecker.isInstalled(context, task.savePath)) {
			return true;
		}
		return ApkUtils.install(context, task.savePath);
	}
}
