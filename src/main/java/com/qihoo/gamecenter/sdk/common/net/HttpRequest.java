/*
 * Handle returned by HttpRequestHelper.request, holding the AsyncTask started for that call.
 */
package com.qihoo.gamecenter.sdk.common.net;

import android.os.AsyncTask;

/**
 * HttpRequestHelper.request 发出的请求
 */
public class HttpRequest {
	public AsyncTask task;
}
