package com.zentero.qcoinpay;

import org.apache.http.Header;

import app.json.JsonObject;

/**
 * Stand-in for the coin-pay library's response handler: the answer of a coin request, as a JSON
 * object, a failure code or a network error.
 */
public abstract class QcoinBaseResponseHandler {
	public void onSuccess(Header[] headers, Object response) {
		onSuccessed((JsonObject) response);
	}

	public void onSuccessed(JsonObject response) {
	}

	public void onFailed(String errorCode, String httpStatusCode, String message) {
	}

	public void onNetWorkError(int reason, String alert) {
	}
}
