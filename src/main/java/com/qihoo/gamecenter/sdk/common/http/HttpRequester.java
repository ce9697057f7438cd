/*
 * RequestClient subclass adding fetchWithParams, which forwards to the inherited post with the
 * same url and parameter map.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import java.util.Map;

/**
 * RequestClient 的另一个名字。
 */
public class HttpRequester extends RequestClient {
	public HttpRequester(Context ctx) {
		super(ctx);
	}

	/** POST params到url */
	public String fetchWithParams(String url, Map params) {
		return post(url, params);
	}
}
