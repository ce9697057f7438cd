package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.RequestClient;
import com.qihoo.gamecenter.sdk.common.http.RequestClientFactory;

import java.util.concurrent.ExecutorService;

/**
 * AsyncRequestTask is the base class for all the tasks that process
 * network requests.
 * It got a simple interface {@link #start start} for starting the task. 
 */
public class AsyncRequestTask extends android.os.AsyncTask {

	public RequestClient httpClient;
	public String encryptKey;
	public boolean showProgress;
	public Context context;
	public Intent intent;	
	public String result = null;
	public ResultCallback listener;
	public static ExecutorService executor;

	public AsyncRequestTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		httpClient = RequestClientFactory.get(context);
	}	
	
	/**
	 * Start the task asynchronously.
	 * @param o ResultCallback used with return string.
	 * @param args Args will be passed to implementation of fetchInBackground().
	 */
	public void start(ResultCallback o, String ...args) {
		// The listener is set before execute so that onPostExecute sees it. An AsyncTask runs only
		// once, so a second start throws IllegalStateException.
		listener = o;
		execute(args);
	}	
	
	public void request(ResultCallback o, String ...args) {
		start(o, args);
	}

	public void startRequest(ResultCallback o, String ...args) {
		start(o, args);
	}

	public void query(ResultCallback o, String ...args) {
		start(o, args);
	}

	public void setListener(ResultCallback o) {
		listener = o;
	}

	public void setShowProgress(boolean show) {
		showProgress = show;
	}

	@Override
	public Object doInBackground(Object[] args) {
		// start passes its String varargs array through execute unchanged, so this cast holds.
		return doInBackground((String[]) args);
	}

	public String doInBackground(String... args) {
		return fetchInBackground(args);
	}

	@Override
	public void onPostExecute(Object result) {
		// Runs on the UI thread. A null result is passed on as null.
		deliverResult((String) result);
	}

	public void deliverResult(String result) {
		if (listener != null)
			listener.onResult(result, context);
	}
	
	/**
	 * Make the network request in background thread.
	 * Sub-classes should override this method and be responsible to
	 * fetch data from network synchronously.
	 * @param url The arguments passed to {@link #start start}.
	 * @return The result that network request got.
	 */
	public String fetchInBackground(String ...url) {
		// The base class does no request, so callbacks receive null.
		return null;
	}
}
