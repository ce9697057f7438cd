package com.lanbevan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import game.support.common.update.ApkProvider;
import game.support.common.update.Updater;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Installed packages, APK signatures and the hand-off to the package installer.
 */
public class ApkUtils {

	/** Package infos looked up so far, by package name (clearCache drops one). */
	private static final Map<String, PackageInfo> cache = new HashMap<String, PackageInfo>();

	public static synchronized PackageInfo getPackageInfo(Context context, String pkg) {
		if (context == null || TextUtils.isEmpty(pkg)) {
			return null;
		}
		if (!cache.containsKey(pkg)) {
			try {
				cache.put(pkg, context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES));
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		return cache.get(pkg);
	}

	public static synchronized void clearCache(String pkg) {
		cache.remove(pkg);
	}

	public static boolean isInstalled(Context context, String pkg) {
		clearCache(pkg);
		return getPackageInfo(context, pkg) != null;
	}

	public static String getAppName(Context context, String pkg) {
		PackageInfo info = getPackageInfo(context, pkg);
		return info == null ? null : String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
	}

	/** MD5 of the first signing certificate, "" when there is none. */
	public static String signatureMd5(Signature[] signatures) {
		return signatures == null || signatures.length == 0 ? "" : KeyUtils.md5(signatures[0].toByteArray());
	}

	/** Whether the APK file is signed with the certificate whose MD5 is signatureMd5. */
	public static boolean verifyApk(String apkPath, String signatureMd5) {
		if (TextUtils.isEmpty(apkPath) || TextUtils.isEmpty(signatureMd5) || !new File(apkPath).isFile()) {
			return false;
		}
		PackageInfo info = AppContext.get().getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		return info != null && signatureMd5.equalsIgnoreCase(signatureMd5(info.signatures));
	}

	/**
	 * Hands the APK to the package installer: a copy in the update cache, read through ApkProvider.
	 * False when the file is missing or can't be copied.
	 */
	public static boolean install(Context context, String apkPath) {
		if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
			return false;
		}
		File dir = Updater.cacheDir(context);
		File apk = new File(dir, new File(apkPath).getName());
		dir.mkdirs();
		if (!apk.getAbsolutePath().equals(apkPath) && !FileUtils.copy(new File(apkPath), apk)) {
			return false;
		}
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ApkProvider.uriFor(context, apk) : Uri.fromFile(apk);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, Updater.APK_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
		return true;
	}
}
