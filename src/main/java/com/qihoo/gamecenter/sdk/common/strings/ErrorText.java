/*
 * Resolves error text keys through ResourceLoader, using each ErrorKey constant's name as the
 * resource key.
 */
package com.qihoo.gamecenter.sdk.common.strings;

import com.qihoo.gamecenter.sdk.common.res.ResourceLoader;

/**
 * 打包资源中的错误文字（见ResourceLoader.getString）
 */
public class ErrorText {
	public enum ErrorKey {
		network_not_connected, qib_query_fail
	}

	public static String get(ErrorKey key) {
		return ResourceLoader.getString(key);
	}
}
