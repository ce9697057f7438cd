package com.qihoo.sdk.report.network;

import android.content.Context;

import app.json.JsonObject;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.sdk.report.HttpBufferedResponse;
import com.qihoo.sdk.report.QHConfig;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 按版本号（1或2）发送：POST表单到统计服务器（地址带v=版本），服务器回{"errno":0}为成功
 */
public class VersionedProtocol implements ReportProtocol {
	public static int version;
	public static VersionedProtocol instance;
	public static String url = "https://dc.mobile-games.example/upload";
	private final int id = version;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public SendResult send(Context context, String postData) {
		try {
			Map headers = new HashMap();
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			HttpBufferedResponse r = QHConfig.getNetworkProvider().doPost(HttpClient.redirect(url + "?v=" + id), headers,
					postData.getBytes(StandardCharsets.UTF_8));
			if (r.getResponseCode() != 200) {
				return new SendResult(false, "http " + r.getResponseCode());
			}
			JsonObject answer = new JsonObject(new String(r.getOutput(), StandardCharsets.UTF_8));
			int errno = answer.optInt("errno", -1);
			return new SendResult(errno == 0, errno == 0 ? "" : answer.optString("errmsg"));
		} catch (Throwable e) {
			return new SendResult(false, e.toString());
		}
	}
}
