package com.qihoo.gamecenter.sdk.common.util;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class CryptoUtils {
	public static String hash(String src) {
		return md5Hex(src);
	}

	public static String encode(String src) {
		return md5Hex(src);
	}

	public static String hashString(String src) {
		return md5Hex(src);
	}

	/** 小写十六进制的MD5，失败时返回"" */
	public static String md5Hex(String src) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
