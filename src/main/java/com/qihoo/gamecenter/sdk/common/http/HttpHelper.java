/*
 * Thin HttpClient subclass whose methods only forward to inherited ones: doPost reorders its
 * arguments into post(url, params), and the static doGet passes context, url and key straight to
 * the static request.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import java.util.Map;

/**
 * HttpClient 的另一个名字（单例形式）。
 */
public class HttpHelper extends HttpClient {
	public HttpHelper(Context ctx) {
		super(ctx);
	}

	public static HttpHelper getInstance(Context ctx) {
		return new HttpHelper(ctx);
	}

	public String doGet(String url) {
		return get(url);
	}

	public String doPost(Map params, String url) {
		return post(url, params);
	}

	public static String doGet(Context ctx, String url, String desKey) {
		return request(ctx, url, desKey);
	}
}
