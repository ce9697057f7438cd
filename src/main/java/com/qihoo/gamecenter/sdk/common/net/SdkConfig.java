/*
 * Holds the account API endpoint and process-wide feature switches, and builds account request
 * URLs: parameters are copied into a TreeMap so keys come out in sorted order, an access_token and
 * optionally a sign are added, and the encoded query is appended to ACCOUNT_API_URL. Other methods
 * read app metadata through DeviceUtil. The static switches and flags are shared by the whole
 * process and can be changed by any caller.
 */
package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * SDK配置：账号接口地址、功能开关。
 * （common.util.SdkConfig 是同一个类的另一个名字）
 */
public class SdkConfig {
	/** 账号接口（CommonAccount.*） */
	public static final String ACCOUNT_API_URL = "https://openapi.example/api/account.json";

	/** 功能开关，未配置的键取默认值 */
	public static final Map<String, Boolean> switches = new HashMap<String, Boolean>();
	public static boolean disabled = false;
	public static boolean sslLoginEnabled = true;

	/**
	 * 账号接口的请求地址：参数按键排序，附带access_token；没有token时返回null。
	 */
	public static String buildRequestUrl(Map<String, String> params, String token) {
		// Checked first so an empty token yields null rather than a URL without access_token.
		if (TextUtils.isEmpty(token)) {
			return null;
		}
		// Copying into a TreeMap leaves params untouched and sorts keys, so the same inputs always
		// give the same URL; an access_token already in params is overwritten.
		TreeMap<String, String> all = new TreeMap<String, String>(params);
		all.put("access_token", token);
		return ACCOUNT_API_URL + "?" + HttpClient.buildQuery(all);
	}

	/** 账号接口的请求地址，参数带上用signKey算出的sign */
	public static String buildUrl(Map<String, String> params, String signKey) {
		return buildUrl(params, null, signKey, true);
	}

	/** 账号接口的请求地址：token不为空时带access_token，sign为true且有signKey时带sign */
	public static String buildUrl(Map<String, String> params, String token, String signKey, boolean sign) {
		TreeMap<String, String> all = new TreeMap<String, String>(params);
		if (!TextUtils.isEmpty(token)) {
			all.put("access_token", token);
		}
		// The sign covers every other entry, access_token included; a sign already in params is
		// skipped by signParams and then replaced.
		if (sign && signKey != null) {
			all.put("sign", DeviceUtil.signParams(all, signKey));
		}
		return ACCOUNT_API_URL + "?" + HttpClient.buildQuery(all);
	}

	public static String buildSignedUrl(Map<String, String> params, String deviceId) {
		// deviceId is passed as the signKey of the two-argument buildUrl.
		return buildUrl(params, deviceId);
	}

	public static String sign(String s) {
		return CryptoUtils.md5Hex(s);
	}

	/** 请求来源（渠道号） */
	public static String getFrom(Context ctx) {
		return DeviceUtil.getChannelId(ctx);
	}

	public static String getAppId(Context ctx) {
		return DeviceUtil.getAppId(ctx);
	}

	public static void setSslLoginEnabled(boolean enabled) {
		sslLoginEnabled = enabled;
	}

	public static boolean isEnabled(String key, boolean def) {
		// A key mapped to null counts as unset, e.g. isEnabled("x", true) with no entry for x
		// returns true.
		Boolean v = switches.get(key);
		return v == null ? def : v;
	}

	public static boolean isDisabled() {
		return disabled;
	}

	/** 云手机登录配置文件 */
	public static String getConfigFilePath(Context ctx) {
		// Only the path inside the app's private files directory is built; the file may not exist
		// yet.
		return new File(ctx.getFilesDir(), "cloud_config.json").getAbsolutePath();
	}
}
