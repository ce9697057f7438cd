/*
 * Returns an installed package's signing certificates, or null when the package lookup throws,
 * e.g. when it isn't installed.
 */
package com.qihoo.antispam.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class PackageUtils {
	public static Signature[] getSignatures(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
		} catch (Exception e) {
			return null;
		}
	}
}
