/*
 * HttpClient subclass whose static doGet sends a GET through the inherited send(url, null, null)
 * and returns its response text without decrypting it.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

/**
 * HttpClient 的另一个名字：doGet返回原始内容，由调用方用desKey解密。
 */
public class SecureHttpClient extends HttpClient {
	public SecureHttpClient(Context ctx) {
		super(ctx);
	}

	public static String doGet(Context ctx, String url, String desKey) {
		return send(url, null, null).strResult;
	}
}
