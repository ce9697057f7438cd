package com.lanbevan.utils;

import java.io.File;

/**
 * Native libraries of the module, kept in the app's private "update_libs" directory.
 */
public class SoUtils {

	public static boolean load(String path) {
		try {
			System.load(path);
			return true;
		} catch (Throwable t) {
			DebugLog.log("SoUtils", "load " + path + " failed: " + t);
			return false;
		}
	}

	public static String getPath(String name) {
		File dir = AppContext.get().getDir("update_libs", 0);
		return new File(dir, name).getAbsolutePath();
	}
}
