/*
 * Keeps the raw response string, parses it as JSON, and shows an error message when error_code is
 * non-zero and error_msg is non-empty; subclasses read the payload through getContent.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

import app.json.JsonException;
import app.json.JsonObject;

@Deprecated
public class NetworkResultCallback extends ResultCallback {
	public String networkResult;

	/**
	 * Returns null for an empty or unparseable string, so each caller checks for null.
	 */
	private JsonObject parseNetworkResult() {
		if (!TextUtils.isEmpty(networkResult)) {
			try {
				return new JsonObject(networkResult);
			} catch (JsonException e) {
				CommonLog.logError("BaseTaskTermination", e.toString());
			}
		}
		return null;
	}

	@Override
	public void onResult(String result, Context context) {
		onPrepare();
		setNetworkResult(result);
		checkError(parseNetworkResult(), context);
	}

	public void onPrepare() {
		// The dummy method.
	}

	/**
	 * Re-parses networkResult on each call and gives null when either the JSON or its content
	 * object is absent.
	 */
	public JsonObject getContent() {
		JsonObject ret = parseNetworkResult();
		if (ret != null) {
			return ret.optJSONObject("content");
		}
		return null;
	}

	public void setNetworkResult(String result) {
		networkResult = result;
		CommonLog.logDebug("BaseTaskTermination",
				"setNetworkResult = ", networkResult);
	}

	public void checkError(JsonObject res, Context context) {
		// Missing JSON, a missing context, or a zero or absent error_code show nothing; error_code
		// 5 with an empty error_msg is silent too.
		if (res == null || context == null)
			return;

		int errorCode = res.optInt("error_code", 0);

		if (errorCode == 0)
			return;

		String errorMessage = res.optString("error_msg");
		if (!TextUtils.isEmpty(errorMessage))
			showError(context, errorCode, errorMessage, false);
	}

	public void showError(Context context, int code, String errorMessage,
			boolean exit) {
		DeviceUtil.showErrorMessage(context, code, errorMessage, exit);
	}
}
