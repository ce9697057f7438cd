/*
 * Reads two channel switches from manifest meta-data; each getter returns 1 only for the exact
 * string "1" and 0 for anything else, null included.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

/**
 * 渠道开关（meta-data switch_d / switch_b，1为开）
 */
public class ChannelInfo {
	public static int getSwitchD(Context ctx) {
		return "1".equals(DeviceUtil.getMetaString(ctx, "switch_d")) ? 1 : 0;
	}

	public static int getSwitchB(Context ctx) {
		return "1".equals(DeviceUtil.getMetaString(ctx, "switch_b")) ? 1 : 0;
	}
}
