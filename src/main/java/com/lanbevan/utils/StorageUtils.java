package com.lanbevan.utils;

public class StorageUtils {

	/** The app's private files directory. */
	public static String getDataDir() {
		return AppContext.get().getFilesDir().getAbsolutePath();
	}
}
