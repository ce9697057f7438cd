/*
 * Two enums of text keys, both resolved by ResourceLoader.getString from the constant name, so
 * order_num_achieve_fail in either enum yields the same text.
 */
package com.qihoo.gamecenter.sdk.common.res;

/**
 * 打包资源中的文字（见ResourceLoader.getString）
 */
public class StringRes {
	public enum Id {
		order_num_achieve_fail
	}

	public enum StringKey {
		order_num_achieve_fail, pay_on_going
	}

	public static String get(Id id) {
		return ResourceLoader.getString(id);
	}

	public static String getString(StringKey key) {
		return ResourceLoader.getString(key);
	}
}
