/*
 * Checks each package name against the PackageManager, appends the names that resolve to the
 * public installed list, and then logs that list.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/*
 * 初始化下发的包名列表：找出其中已安装的包
 */
public class PackageListHandler {
	/**
	 * handle never clears this list, so repeated calls accumulate entries and can add duplicates.
	 */
	public List<String> installed = new ArrayList<String>();

	public void handle(String[] packages, Activity activity) {
		if (packages == null || activity == null) {
			return;
		}
		PackageManager pm = activity.getPackageManager();
		for (String pkg : packages) {
			try {
				pm.getPackageInfo(pkg, 0);
				installed.add(pkg);
			} catch (Throwable e) {
				// 未安装
			}
		}
		SdkLog.info("PackageListHandler", "installed: ", installed);
	}
}
