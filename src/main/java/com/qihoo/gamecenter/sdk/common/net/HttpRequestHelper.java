/*
 * Runs one HTTP call off the main thread: the caller's parameters plus an optional access_token
 * are encoded by HttpClient.buildQuery, sent as POST or GET through HttpClient.send, wrapped into
 * a domain HttpResult, and handed to the listener on the UI thread.
 */
package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.domain.http.HttpResult;
import com.qihoo.gamecenter.sdk.common.domain.http.HttpTask;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 后台发出请求（token作为access_token参数），完成后在UI线程回调listener.onFinish
 */
public class HttpRequestHelper {
	public static HttpRequest request(Context ctx, final String url, Map<String, String> params,
			final HttpTask listener, String token, final boolean post) {
		// Copies params so adding the token never alters the caller's map; a null params map
		// throws NullPointerException here, before any task starts.
		final Map<String, String> all = new HashMap<String, String>(params);
		if (token != null) {
			all.put("access_token", token);
		}
		HttpRequest req = new HttpRequest();
		// AsyncTask.execute returns the task itself, so req.task refers to the task already
		// started.
		req.task = new AsyncTask<Object, Void, HttpResult>() {
			@Override
			protected HttpResult doInBackground(Object... args) {
				String query = HttpClient.buildQuery(all);
				// POST sends the query as a form body; GET appends it to the url, using & when the
				// url already has a query, e.g. "a?x=1" becomes "a?x=1&" followed by the query.
				HttpUtil.HttpResult r = post ? HttpClient.send(url, query, "application/x-www-form-urlencoded")
						: HttpClient.send(url + (url.contains("?") ? "&" : "?") + query, null, null);
				HttpResult result = new HttpResult();
				// code is 0 whenever any response text came back, otherwise the status code from
				// send; response and content both hold the same text.
				result.code = r.strResult != null ? 0 : r.statusCode;
				result.response = r.strResult;
				result.content = r.strResult;
				return result;
			}

			@Override
			protected void onPostExecute(HttpResult result) {
				if (listener != null) {
					listener.onFinish(result);
				}
			}
		}.execute();
		return req;
	}
}
