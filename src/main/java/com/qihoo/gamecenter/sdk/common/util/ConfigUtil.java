/*
 * Supplies heartbeat and payment heartbeat settings: a fixed URL, the bid meta-data value, and
 * signed parameter maps built from app meta-data, the current user id and the time.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;

import java.util.Map;
import java.util.TreeMap;

/**
 * 心跳和推送的配置
 */
public class ConfigUtil {
	public static final String HEARTBEAT_URL = "https://sdk.mobile.example/mobile/heartbeat.json";

	/** 推送业务id（meta-data bid） */
	public static String getBid(Context ctx) {
		return DeviceUtil.getMetaString(ctx, "bid");
	}

	public static String getHeartbeatUrl(Context ctx) {
		return HEARTBEAT_URL;
	}

	/** 心跳参数：app_key、当前用户、时间，带签名 */
	public static Map getHeartbeatParams(Context ctx) {
		return buildParams(ctx, "game");
	}

	/** 支付心跳参数 */
	public static Map getPayParams(Context ctx) {
		return buildParams(ctx, "pay");
	}

	private static Map buildParams(Context ctx, String type) {
		// A TreeMap keeps keys in sorted order when the map is iterated and encoded.
		Map map = new TreeMap();
		map.put("app_key", DeviceUtil.getAppKey(ctx));
		// No logged-in user gives an empty qid instead of null, so signing and encoding always see
		// a string.
		map.put("qid", CookieStore.getQid() == null ? "" : CookieStore.getQid());
		map.put("type", type);
		// Seconds, truncated from milliseconds, e.g. 12345 ms gives "12".
		map.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
		DeviceUtil.addAllParams(map, DeviceUtil.getExtraParams(ctx));
		// Signed last so the sign covers every entry above, including the merged extra params;
		// entries added after this line would be unsigned.
		map.put("sign", DeviceUtil.signParams(map, DeviceUtil.getAppSecret(ctx)));
		return map;
	}
}
