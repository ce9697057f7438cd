package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;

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

	/**
	 * 账号接口的请求地址：参数按键排序，附带access_token；没有token时返回null。
	 */
	public static String buildRequestUrl(Map<String, String> params, String token) {
		if (TextUtils.isEmpty(token)) {
			return null;
		}
		TreeMap<String, String> all = new TreeMap<String, String>(params);
		all.put("access_token", token);
		return ACCOUNT_API_URL + "?" + HttpClient.buildQuery(all);
	}

	public static boolean isEnabled(String key, boolean def) {
		Boolean v = switches.get(key);
		return v == null ? def : v;
	}

	public static boolean isDisabled() {
		return disabled;
	}

	/** 云手机登录配置文件 */
	public static String getConfigFilePath(Context ctx) {
		return new File(ctx.getFilesDir(), "cloud_config.json").getAbsolutePath();
	}
}
