/*
 * One shared instance holds the IP-list settings: one-hour expiry, at most five uses per IP set,
 * an empty user id, and an app id looked up on every call.
 */
package com.qihoo.pushsdk.iplist;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.pushsdk.PushSdkWorker;

/**
 * IP列表的设置：有效期、一组IP的最多使用次数、应用和用户
 */
public class PushSettings {
	private static final PushSettings INSTANCE = new PushSettings();
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
	 */
	private long expireTime = 60 * 60 * 1000L;
	private int maxUseCount = 5;
	private String userId = "";

	public static PushSettings getInstance() {
		return INSTANCE;
	}

	/** 毫秒 */
	public long getExpireTime() {
		return expireTime;
	}

	public int getMaxUseCount() {
		return maxUseCount;
	}

	/** 推送应用：本应用的app_key */
	public String getAppId() {
		Context context = PushSdkWorker.getContext();
		// An empty string comes back until PushSdkWorker has a context.
		return context == null ? "" : DeviceUtil.getAppKey(context);
	}

	public String getUserId() {
		return userId;
	}
}
