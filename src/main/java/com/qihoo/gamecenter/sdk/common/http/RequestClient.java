/*
 * HttpClient subclass for string responses: fetch does a plain GET, and request POSTs a parameter
 * map and then optionally decrypts the body with desKey through EncryptUtil.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;

import java.util.Map;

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

	/** POST params到url；desKey不为空时解密返回内容（同HttpClient.request） */
	public String request(Map params, String url, String desKey) {
		String raw = post(url, params);
		// A failed request or an empty key returns the body unchanged, so callers without a key
		// get the raw text.
		if (raw == null || TextUtils.isEmpty(desKey)) {
			return raw;
		}
		// Whitespace is trimmed before decoding; if decryption yields null the raw body is
		// returned instead, so callers cannot tell a failed decryption from an unencrypted reply.
		String plain = EncryptUtil.decryptBase64(raw.trim(), desKey);
		return plain != null ? plain : raw;
	}
}
