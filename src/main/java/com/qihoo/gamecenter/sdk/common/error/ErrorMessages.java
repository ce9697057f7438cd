/*
 * Maps each ErrorKey to text by passing the enum constant straight to ResourceLoader.getString.
 */
package com.qihoo.gamecenter.sdk.common.error;

import com.qihoo.gamecenter.sdk.common.res.ResourceLoader;

/**
 * 打包资源中的错误文字（见ResourceLoader.getString）
 */
public class ErrorMessages {
	public enum ErrorKey {
		retry_for_recharge_order, order_num_achieve_fail
	}

	public static String getMessage(ErrorKey key) {
		return ResourceLoader.getString(key);
	}
}
