/*
 * Fetches the signed-in user's feedback list. fetchInBackground builds a key-sorted parameter map
 * and turns it into a signed query string. It appends that string to the list endpoint, sends the
 * request with the stored QT cookies and returns the raw response text.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.task.AsyncRequestTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

import java.util.TreeMap;

public class FeedbackListTask extends AsyncRequestTask {

	public HttpClient requester;

	protected FeedbackListTask(Context context) {
		super(context, null);
		requester = new HttpClient(context);
	}
	
	@Override
	public String fetchInBackground(String... params) {
		TreeMap<String, String> params2 = new TreeMap<String, String>();
		
		//appkey
		params2.put("app_key", DeviceUtil.getAppKey(context));
		
		// The millisecond timestamp changes the signed query from one call to the next.
		params2.put("t", String.valueOf(System.currentTimeMillis()));
		
		String userId = CookieStore.getUserId();
		if (userId != null && userId.length() > 0) {
			params2.put("user_id", userId);
		}
		String data = DeviceUtil.buildSignedQuery(params2, DeviceUtil.getSignKey(context));
		
		String url = "https://paycenter.example/feedback/my_list.json?" + data;
		
		// 设置QT cookie
		requester.setCookies(CookieStore.getQtCookies());
		return requester.request(url);
	}

	@Override
	public Object doInBackground(Object[] params) {
		// Callers must pass a String array; any other Object[] makes this cast fail.
		return fetchInBackground((String[]) params);
	}

}
