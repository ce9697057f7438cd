/*
 * Turns identifiers into MD5 digests, singly or per list item.
 */
package com.qihoo.antispam.utils;

import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 设备标识只以摘要（MD5，小写十六进制）上报
 */
public class Hasher {
	public static String hash(String s) {
		// null maps to the empty string, not to a digest.
		return s == null ? "" : CryptoUtils.md5Hex(s);
	}

	/** 逗号分隔的每一项取摘要的[start, end)段 */
	public static Set<String> hashPrefixes(String items, int start, int end) {
		Set<String> set = new LinkedHashSet<>();
		if (items == null || items.isEmpty()) {
			return set;
		}
		for (String item : items.split(",")) {
			if (!item.isEmpty()) {
				// Each 32-character digest is cut to [start, end), e.g. 0 and 8 keep the first 8
				// characters; duplicates collapse and insertion order is kept.
				set.add(hash(item).substring(start, end));
			}
		}
		return set;
	}
}
