/*
 * A plain holder that callers fill; errno starts at -1 until one is set.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import app.json.JsonObject;

/**
 * 一次服务器应答：原文、解密后的文本、解析出的json和errno
 */
public class ServerResult {
	public String raw;
	public String decoded;
	public JsonObject json;
	public int errno = -1;

	public String getErrorMessage() {
		if (json == null) {
			return "";
		}
		String msg = json.optString("errmsg", "");
		JsonObject content = json.optJSONObject("content");
		// Falls back to content.errmsg only when the top-level one is empty, so
		// {"content":{"errmsg":"x"}} gives "x".
		if (msg.length() == 0 && content != null) {
			msg = content.optString("errmsg", "");
		}
		return msg;
	}
}
