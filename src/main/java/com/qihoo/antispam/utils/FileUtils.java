/*
 * Reads and writes whole files as UTF-8 text.
 */
package com.qihoo.antispam.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 标记文件的读写；读不到时为null
 */
public class FileUtils {
	public static String readFile(String path) {
		try {
			File f = new File(path);
			// A missing path or a directory gives null without reading.
			return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static void writeFile(String path, String content) {
		try {
			File f = new File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			// Overwrites any existing file; a failure is only logged, so the caller gets no sign
			// that the write was lost.
			Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			Logger.d(e, "writeFile " + path);
		}
	}
}
