/*
 * Compares the MD5 of the APK file with the MD5 of the installed package's own APK, found through
 * the package name read from the archive.
 */
package com.lanbevan.check;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lanbevan.utils.ApkUtils;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.KeyUtils;

import java.io.File;

/**
 * Whether the installed package of the APK is that very file (same MD5).
 */
public class PackageFileChecker {

	public static boolean isInstalled(Context context, String apkPath) {
		PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		// An unreadable archive or a package that is not installed makes the result false; the
		// installed info may come from ApkUtils' cache.
		PackageInfo installed = archive == null ? null : ApkUtils.getPackageInfo(context, archive.packageName);
		return installed != null && FileUtils.matchesMd5(installed.applicationInfo.sourceDir, KeyUtils.fileMd5(new File(apkPath)));
	}
}
