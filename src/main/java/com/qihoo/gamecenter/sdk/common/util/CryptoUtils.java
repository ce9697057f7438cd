/*
 * MD5 helpers: string input is encoded as UTF-8, digested, and rendered as 32 lowercase hex
 * characters; hash, encode and hashString are aliases of md5Hex.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.nio.charset.StandardCharsets;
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
		// A null src throws NullPointerException here instead of returning the empty result.
		return md5Hex(src.getBytes(StandardCharsets.UTF_8));
	}

	/** 小写十六进制的MD5，失败时返回"" */
	public static String md5Hex(byte[] data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			return "";
		}
	}

	/** 小写十六进制 */
	public static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff maps negative bytes to 0..255 and %02x pads to two digits, e.g. -1
			// gives "ff" and 10 gives "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
