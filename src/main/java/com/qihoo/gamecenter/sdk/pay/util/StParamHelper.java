package com.qihoo.gamecenter.sdk.pay.util;

import com.qihoo.gamecenter.sdk.pay.paytype.StEncoder;

/**
 * StEncoder under the name the withholding order uses.
 */
public class StParamHelper {
	public static String create(String value) {
		return StEncoder.encode(value);
	}
}
