package com.lanbevan.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers of the update module. Where the module's files use several names for one helper,
 * the others call the first.
 */
public class FileUtils {

	/** Whether the file exists and its MD5 equals md5 (any case). */
	public static boolean matchesMd5(String path, String md5) {
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(md5)) {
			return false;
		}
		return KeyUtils.checkMd5(new File(path), md5);
	}

	public static boolean checkMd5(String path, String md5) {
		return matchesMd5(path, md5);
	}

	/** The path with its extension swapped for suffix, e.g. merged_x.patch with ".apk" gives merged_x.apk. */
	public static String withSuffix(String path, String suffix) {
		int dot = path.lastIndexOf('.');
		int slash = path.lastIndexOf('/');
		return (dot > slash ? path.substring(0, dot) : path) + suffix;
	}

	public static boolean exists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static boolean isFileExists(String path) {
		return exists(path);
	}

	public static boolean delete(String path) {
		return !TextUtils.isEmpty(path) && delete(new File(path));
	}

	public static boolean delete(File file) {
		return file != null && file.delete();
	}

	public static boolean deleteFile(String path) {
		return delete(path);
	}

	/** Deletes the directory with everything in it. */
	public static void deleteDir(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDir(child.getAbsolutePath());
				} else {
					child.delete();
				}
			}
		}
		new File(path).delete();
	}

	/** The last part of the path. */
	public static String getFileName(String path) {
		return new File(path).getName();
	}

	public static boolean writeText(File file, String text) {
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The file's text, or null when it can't be read. */
	public static String readText(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/** Length in bytes, 0 when the file is missing. */
	public static long getFileLength(String path) {
		return TextUtils.isEmpty(path) ? 0 : new File(path).length();
	}

	public static long getFileSize(String path) {
		return getFileLength(path);
	}

	public static boolean hasEnoughSpace(String dir, long bytes) {
		return !TextUtils.isEmpty(dir) && new File(dir).getUsableSpace() > bytes;
	}

	/** Sets the owner, group and others bits that Java can set from an octal mode such as "755". */
	public static void chmod(File file, String mode) {
		int m = Integer.parseInt(mode, 8);
		file.setReadable((m & 0444) != 0, (m & 0044) == 0);
		file.setWritable((m & 0222) != 0, (m & 0022) == 0);
		file.setExecutable((m & 0111) != 0, (m & 0011) == 0);
	}

	public static boolean copy(File from, File to) {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[16 * 1024];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
