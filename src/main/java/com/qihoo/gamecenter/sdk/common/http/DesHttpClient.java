package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

/**
 * HttpClient 的另一个名字（静态的 request(Context, url, desKey)）。
 */
public class DesHttpClient extends HttpClient {
	public DesHttpClient(Context ctx) {
		super(ctx);
	}
}
