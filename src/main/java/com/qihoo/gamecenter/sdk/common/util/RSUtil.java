/*
 * Forwards dp and sp conversions to DeviceUtil, so its rounding and font-scaling rules apply.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/**
 * 尺寸换算（同DeviceUtil）
 */
public class RSUtil {
	public static int dpToPx(Context ctx, float dp) {
		return DeviceUtil.dpToPx(ctx, dp);
	}

	public static float spToPx(Context ctx, float sp) {
		return DeviceUtil.spToPx(ctx, sp);
	}
}
