package com.lanbevan.utils;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a download URL tells about its file: name, extension and the MD5 written in the name.
 */
public class FileTypeUtils {

	private static final Pattern MD5 = Pattern.compile("[0-9a-fA-F]{32}");

	/** The URL's last path segment, "" when it has none. */
	public static String getFileName(String url) {
		String name = url == null ? null : Uri.parse(url).getLastPathSegment();
		return name == null ? "" : name;
	}

	/** The extension with its dot (".apk", ".patch", ".patch2"), "" when the name has none. */
	public static String getExtension(String url) {
		String name = getFileName(url);
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot);
		return ext.matches("\\.[A-Za-z0-9]{1,8}") ? ext : "";
	}

	/** The MD5 the file's name carries (a run of 32 hex digits, e.g. libpatch_<md5>.so), "" when none. */
	public static String getMd5(String url) {
		Matcher m = MD5.matcher(getFileName(url));
		return m.find() ? m.group().toLowerCase() : "";
	}
}
