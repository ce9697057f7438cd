/*
 * Subclass of RequestClient that adds only a factory method; getInstance builds a fresh
 * HttpFetcher on every call, so callers share no instance.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

/**
 * RequestClient 的另一个名字（单例形式）。
 */
public class HttpFetcher extends RequestClient {
	public HttpFetcher(Context ctx) {
		super(ctx);
	}

	public static HttpFetcher getInstance(Context ctx) {
		return new HttpFetcher(ctx);
	}
}
