/*
 * Reads and writes whole files as UTF-8 text under files/qpush_report/ of the given context,
 * creating directories as needed.
 */
package com.qihoo.qpush.report.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 统计SDK的文件读写
 */
public class FileUtil {
	/** 数据目录，以分隔符结尾 */
	public static String getDataDir(Context context) {
		// The directory is created on every call if it is missing.
		String dir = context.getFilesDir().getAbsolutePath() + File.separator + "qpush_report" + File.separator;
		makeDirs(dir);
		return dir;
	}

	public static void makeDirs(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			// The mkdirs result is not checked; a directory that cannot be made shows up later as
			// an exception when the file is opened.
			dir.mkdirs();
		}
	}

	/** 读出文件的前maxLen个字节；文件不存在时为null */
	public static String readFile(String path, long maxLen) throws Exception {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			// The buffer is the smaller of the file length and maxLen; passing Long.MAX_VALUE
			// means the whole file.
			byte[] buf = new byte[(int) Math.min(file.length(), maxLen)];
			// A single read call fills the buffer; an empty file gives 0 or -1 bytes and returns
			// "".
			int n = in.read(buf);
			return n <= 0 ? "" : new String(buf, 0, n, StandardCharsets.UTF_8);
		}
	}

	public static void writeFile(String path, String content) throws Exception {
		File file = new File(path);
		// The parent directory is created first, so writing to a fresh data directory works.
		makeDirs(file.getParent());
		// Opening the stream replaces any existing content.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
	}
}
