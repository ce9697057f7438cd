package com.qihoo.sdk.report.config;

import android.content.Context;
import android.text.TextUtils;

import app.json.JsonObject;

import com.qihoo.sdk.report.base.CommonUtils;
import com.qihoo.sdk.report.base.ConfigHelper;
import com.qihoo.sdk.report.base.PreferenceStore;
import com.qihoo.sdk.report.store.ReportStoreHelper;

import java.net.HttpURLConnection;

/**
 * 控制文件：每天最多取一次（<baseUrl><渠道>.html?m2=...），"l"为控制开关，"g"."r"为上报策略
 */
public class ConfigLoader {
	public static String baseUrl = "https://dc.mobile-games.example/control/";
	private static final long INTERVAL = 24 * 60 * 60 * 1000L;

	public static synchronized void init(Context context) {
		Context store = ConfigHelper.getConfig(context);
		long last = PreferenceStore.getLong(store, "control_time", 0);
		if (Math.abs(System.currentTimeMillis() - last) < INTERVAL) {
			return;
		}
		PreferenceStore.put(store, "control_time", System.currentTimeMillis());
		String channel = CommonUtils.getChannel(context);
		HttpURLConnection conn = null;
		try {
			conn = CommonUtils.openConnection(baseUrl + (TextUtils.isEmpty(channel) ? "default" : channel) + ".html?m2="
					+ CommonUtils.getSecondaryId(context), "GET", null, "UTF-8");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			JsonObject json = new JsonObject(CommonUtils.readStream(conn.getInputStream(), "UTF-8"));
			ControlFlag flag = new ControlFlag(json.has("l") ? json.getLong("l") : -1);
			PreferenceStore.put(store, "control_flags", flag.getFlags());
			ReportStoreHelper.saveControlFlag(context, channel, flag);
			JsonObject global = json.optJSONObject("g");
			if (global != null && global.has("r")) {
				PreferenceStore.put(store, "report_policy", global.getLong("r"));
			}
		} catch (Throwable e) {
			CommonUtils.logError("ConfigLoader", "init", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
