/*
 * Gives the path of the 360sdk folder under the app's internal files directory, creating it first.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import java.io.File;

/**
 * SDK文件目录
 */
public class SdkPaths {
	/** 以分隔符结尾 */
	public static String getBaseFolder(Context ctx) {
		File dir = new File(ctx.getFilesDir(), "360sdk");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
