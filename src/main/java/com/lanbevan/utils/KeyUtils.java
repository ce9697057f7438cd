package com.lanbevan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Download keys and MD5 sums (lower-case hex).
 */
public class KeyUtils {

	/** The download key of a URL: its MD5. */
	public static String makeKey(String url) {
		return md5(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
	}

	public static String getKey(String url) {
		return makeKey(url);
	}

	public static boolean checkMd5(File file, String md5) {
		return !TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(fileMd5(file));
	}

	/** MD5 of the installed APK of pkg, "" when it can't be read. */
	public static String getApkMd5(Context context, String pkg) {
		PackageInfo info = ApkUtils.getPackageInfo(context, pkg);
		return info == null ? "" : fileMd5(new File(info.applicationInfo.sourceDir));
	}

	/** MD5 of the file, "" when it can't be read. */
	public static String fileMd5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[16 * 1024];
			for (int n; (n = in.read(buf)) > 0; ) {
				digest.update(buf, 0, n);
			}
			return CryptoUtils.hex(digest.digest());
		} catch (Exception e) {
			return "";
		}
	}

	public static String md5(byte[] data) {
		return CryptoUtils.md5Hex(data);
	}
}
