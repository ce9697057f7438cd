/*
 * Resolves payment error text through ResourceLoader; each StringId constant's name is the key, so
 * renaming a constant changes the text returned.
 */
package com.qihoo.gamecenter.sdk.common.res;

/**
 * 打包资源中的文字（见ResourceLoader.getString）
 */
public class ResourceUtil {
	public enum StringId {
		pay_errorcode_prefix, pay_errorcode_19, pay_errorcode_17, pay_errorcode_16, pay_errorcode_15, pay_errorcode_1014
	}

	public static String getString(StringId id) {
		return ResourceLoader.getString(id);
	}
}
