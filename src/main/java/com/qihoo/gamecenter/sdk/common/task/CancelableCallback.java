package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

import app.json.JsonException;
import app.json.JsonObject;

/**
 * CancelableCallback provide a very simple control interface.
 */
public abstract class CancelableCallback extends ResultCallback {
	public boolean cancelled = false;
	
	/**
	 * Cancel the callback so it will not be called.
	 */
	public void cancel() {
		cancelled = true;
	}
	
	/**
	 * Determine whether the callback had been cancelled.
	 * @return If cancelled return true, otherwise false.
	 */
	public boolean isCancelled() {
		return cancelled;
	}
	
	@Override
	public void onResult(String result, Context context) {
		CommonLog.logDebug("CancelableCallback", "result=", result);
		// Once cancelled, no error is shown and onResponse is never called.
		if (!isCancelled()) {
			try {
				if (!TextUtils.isEmpty(result)) {
					JsonObject json = new JsonObject(result);
					int errorCode = json.optInt("error_code");
					String errorMessage = json.optString("error_msg");
					// The error dialog comes before onResponse.
					showError(context, errorCode, errorMessage);
					onResponse(errorCode, errorMessage,
							json.optJSONObject("content"));
					return;
				}
			} catch (JsonException e) {
				CommonLog.logError("CancelableCallback", e.toString());
			}
			// Reached both for an empty result and for a parse failure. It reports a non-zero
			// code with null content.
			onResponse(-1, "JSON PARSE ERROR!!!", null);
		}
	}
	
	/**
	 * Call the sub-class's {@link #onResponse} when we got the data.
	 * @param errorCode The error code, will be zero when no error.
	 * @param errorMessage The error message.
	 * @param content The data content, need to parse by the sub-class on it's
	 *   own sematic.
	 */
	public void onResponse(int errorCode, String errorMessage,
			JsonObject content) {
		onResult(errorCode, errorMessage, content);
	}

	/**
	 * Same as {@link #onResponse}; sub-classes implement one of the names.
	 */
	public void onResult(int errorCode, String errorMessage, JsonObject content) {
		onComplete(errorCode, errorMessage, content);
	}

	public void onComplete(int errorCode, String errorMessage, JsonObject content) {
	}
	
	public void showError(Context context, int code, String errorMessage) {
		if (code != 0 && !TextUtils.isEmpty(errorMessage)) {
			DeviceUtil.showErrorMessage(context, code, errorMessage, false);
		}
	}
}
