package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

/**
 * 字符串请求客户端（AsyncRequestTask使用）
 */
public class RequestClient extends HttpClient {
	public RequestClient(Context ctx) {
		super(ctx);
	}

	/** GET url，失败返回null */
	public String fetch(String url) {
		return get(url);
	}
}
