package com.zentero.qcoinpay.common;

/**
 * Stand-in for the coin-pay library's texts.
 */
public class LocalStrings {
	public enum Key {
		alipay_wap_error
	}

	public static String get(Key key) {
		switch (key) {
			case alipay_wap_error:
				return "页面加载失败";
			default:
				return "";
		}
	}
}
