/*
 * Fetches one URL with HttpFetcher on a background thread, then hands the response string and the
 * context to the callback's onResult on the main thread when the task finishes. Only params[0] is
 * used.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpFetcher;

public class StringFetchTask extends AsyncTask<String, Void, String> {

	public Context context = null;
	public CancelableCallback callback = null;

	public StringFetchTask(Context context, CancelableCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public String doInBackground(String... params) {
		return HttpFetcher.getInstance(context).fetch(params[0]);
	}

	@Override
	public void onPostExecute(String result) {
		deliverResult(result);
	}

	public void deliverResult(String result) {
		callback.onResult(result, context);
	}

}
