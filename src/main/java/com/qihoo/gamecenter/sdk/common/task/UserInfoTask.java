/*
 * Fetches user info in the background by requesting CommonAccount.getUserInfo with only the method
 * name and the device request token; any arguments passed to start are ignored.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.net.SdkConfig;

import java.util.HashMap;

/**
 * Task to get user simple info.
 */
public class UserInfoTask extends AsyncRequestTask {
	public UserInfoTask(Context parent) {
		super(parent, null);
		
	}
	
	@Override
	public String fetchInBackground(String... args) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "CommonAccount" + ".getUserInfo");
		String url = SdkConfig.buildRequestUrl(params,
				DeviceUtil.getRequestToken(context));
		// Without a URL the task yields null, which reaches the listener, if set, as a null
		// result.
		if (url != null) {
			return httpClient.fetch(url);
		}
		return null;
	}

	@Override
	public Object doInBackground(Object[] args) {
		return fetchInBackground((String[]) args);
	}
}
