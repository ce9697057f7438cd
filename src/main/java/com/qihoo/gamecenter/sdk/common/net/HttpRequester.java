/*
 * HttpClient subclass in the net package that only forwards its constructor, so it exposes
 * HttpClient's members unchanged.
 */
package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;

/**
 * common.http.HttpClient 的另一个名字（静态的 request(Context, url, desKey)）。
 */
public class HttpRequester extends HttpClient {
	public HttpRequester(Context ctx) {
		super(ctx);
	}
}
