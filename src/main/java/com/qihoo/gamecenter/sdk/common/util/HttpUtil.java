/*
 * Holds the response type returned by HttpClient.send and a helper that POSTs a parameter map as a
 * form-encoded body.
 */
package com.qihoo.gamecenter.sdk.common.util;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;

import java.util.Map;

/**
 * 简单的POST请求工具
 */
public class HttpUtil {
	public static class HttpResult {
		public int statusCode;
		public String strResult;
	}

	/** 以表单POST params到url */
	public static HttpResult request(String url, Map params) {
		return HttpClient.send(url, HttpClient.buildQuery(params), "application/x-www-form-urlencoded");
	}
}
