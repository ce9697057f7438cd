package com.qihoo.gamecenter.sdk.pay.paytype;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the debug-only "st" request parameter (URL-safe Base64 of the value).
 */
public class StEncoder {
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
