/*
 * Fetches an account's security info in the background: fetchInBackground builds a request URL
 * from the CommonAccount.getSecurityInfo method, the given qid and the device request token, then
 * returns the HTTP response text, which AsyncRequestTask hands to the listener.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.net.SdkConfig;

import java.util.HashMap;

/**
 * Task to get user security info.
 */
public class SecurityInfoTask extends AsyncRequestTask {

	public SecurityInfoTask(Context parent) {
		super(parent, null);
	}
	
	@Override
	public String fetchInBackground(String... args) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "CommonAccount" + ".getSecurityInfo");
		// The first argument passed to start must be the qid; with no arguments, args[0] throws.
		params.put("qid", args[0]);
		String url = SdkConfig.buildRequestUrl(params,
				DeviceUtil.getRequestToken(context));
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
