package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

/**
 * Base64编解码，flags同android.util.Base64（0 = DEFAULT，2 = NO_WRAP）
 */
public class CodecUtil {
	public static String encode(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}

	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}

	public static byte[] decode(String input, int flags) {
		return Base64.decode(input, flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return Base64.decode(input, flags);
	}

	public static byte[] encodeBase64(byte[] input, int flags) {
		return Base64.encode(input, flags);
	}

	public static byte[] decodeBase64(byte[] input, int flags) {
		return Base64.decode(input, flags);
	}

	public static byte[] decodeBase64(String input, int flags) {
		return Base64.decode(input, flags);
	}
}
