package com.qihoo.sdk.report.base;

import android.content.Context;

import java.io.File;

/**
 * 统计数据目录
 */
public class StorageUtils {
	/** 以分隔符结尾 */
	public static String getDataDir(Context context) {
		File dir = new File(context.getFilesDir(), "qh_sdk_report");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
