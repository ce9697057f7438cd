/*
 * Keeps certificate data in the https_cert preferences file. Saving a version also stamps the
 * update time, which needUpdate compares against a 24-hour window, so only saveVersion restarts
 * the window, not saveCertificate.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;

/**
 * HTTPS证书的本地保存（偏好文件 https_cert）：版本号、各证书内容，每24小时检查一次更新。
 */
public class HttpsCertManager {
	private static final String FILE = "https_cert";
	/**
	 * 24 hours expressed in milliseconds: 86,400,000.
	 */
	private static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000L;
	private static HttpsCertManager instance;

	public static synchronized HttpsCertManager getInstance() {
		if (instance == null) {
			instance = new HttpsCertManager();
		}
		return instance;
	}

	public boolean needUpdate(Context ctx) {
		// With no stored stamp, last is 0, so a first run reports that an update is needed.
		long last = SharedPrefsUtil.getLongFromFile(ctx, "update_ts", 0L, FILE);
		return System.currentTimeMillis() - last > UPDATE_INTERVAL;
	}

	public String getVersion(Context ctx) {
		return SharedPrefsUtil.getStringFromFile(ctx, "version", "", FILE);
	}

	public void saveVersion(Context ctx, String version) {
		SharedPrefsUtil.putStringInFile(ctx, "version", version, FILE);
		SharedPrefsUtil.putLongInFile(ctx, "update_ts", System.currentTimeMillis(), FILE);
	}

	public void saveCertificate(Context ctx, String name, String pem) {
		// Each certificate is stored under "cert_" plus its name, so saving the same name again
		// overwrites the earlier value.
		SharedPrefsUtil.putStringInFile(ctx, "cert_" + name, pem, FILE);
	}
}
