package com.lanbevan.utils;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

public class SignatureUtils {

	/**
	 * Whether the installed package is signed with the certificate whose MD5 is expected. False
	 * when the package is absent or no certificate is expected.
	 */
	public static boolean checkSignature(String pkg, String expected) {
		ApkUtils.clearCache(pkg);
		PackageInfo info = ApkUtils.getPackageInfo(AppContext.get(), pkg);
		return info != null && !TextUtils.isEmpty(expected) && expected.equalsIgnoreCase(ApkUtils.signatureMd5(info.signatures));
	}
}
