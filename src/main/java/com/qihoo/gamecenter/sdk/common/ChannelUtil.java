/*
 * Reads the channel id by delegating to DeviceUtil.getChannelId; nothing here caches or defaults
 * it.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

/**
 * 渠道号（AndroidManifest的meta-data channel）
 */
public class ChannelUtil {
	public static String getChannel(Context ctx) {
		return DeviceUtil.getChannelId(ctx);
	}
}
