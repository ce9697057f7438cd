/*
 * Reports whether the given permission is granted to this app's own process.
 */
package com.qihoo.antispam.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
	public static boolean hasPermission(Context context, String permission) {
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
