package com.lanbevan.check;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lanbevan.utils.ApkUtils;

/**
 * Whether the package in the APK is installed already at its version or a newer one.
 */
public class PackageNameChecker {

	public static boolean isInstalled(Context context, String apkPath) {
		PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		if (archive == null) {
			return false;
		}
		ApkUtils.clearCache(archive.packageName);
		PackageInfo installed = ApkUtils.getPackageInfo(context, archive.packageName);
		return installed != null && installed.versionCode >= archive.versionCode;
	}
}
