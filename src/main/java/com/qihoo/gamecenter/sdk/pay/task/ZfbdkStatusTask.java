/*
 * Queries the Zfbdk signing status for a user and records the answer in SharedPreferences.
 * buildParams signs the user id, stored access token and a return URL built from the package name,
 * then encrypts them into a k/d pair. After encryption it adds m2 in plain form. parseResponse
 * reads error_code and "error", and on success reads sign_data. It stores "true" or "false" under
 * a per-user key depending on whether account_id is empty. Unlike the recharge config task, any
 * error response yields null.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.json.JsonObject;
import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import java.util.Map;
import java.util.TreeMap;

public class ZfbdkStatusTask extends BaseHttpTask {
	private static final String URL = "https://api.example/zfbpay/query_sign_status.json";
	/**
	 * The context is kept so parseResponse can write preferences, since that method receives no
	 * context.
	 */
	private Context context;

	public ZfbdkStatusTask(Context context, Callback callback) {
		super(context, callback, true);
		this.context = context;
	}

	@Override
	public Object parseResult(JsonObject httpResp) {
		return parseResponse(httpResp);
	}

	@Override
	public Map getParams(Context context, String... args) {
		return buildParams(context, args);
	}

	@Override
	public String getUrl() {
		return URL;
	}

	@Override
	public String getQueryString(Context context, String... params) {
		return null;
	}

	@Override
	public boolean needEncrypt() {
		return true;
	}

	public Map buildParams(Context context, String... args) {
		String userId = getArg(0, args);
		// Only the user id comes from args; the access token is read from LoginInfo after load().
		if (TextUtils.isEmpty(userId)) {
			PayModuleLog.logDebug("GetZfbdkStatusTask",
					"GetZfbdkStatusTask: userId is null!");
			return null;
		}

		LoginInfo.load();
		Map params = new TreeMap<String, String>();
		params.put("user_id", userId);
		params.put("app_key", DeviceUtil.getAppKey(context));
		params.put("access_token", LoginInfo.getAccessToken());
		params.put("return_url", "qihooonlinepay://" + context.getPackageName());
		String sig = DeviceUtil.buildSignedParams(params, DeviceUtil.getAppSecret(context));

		if (needEncrypt()) {
			encryptKey = DeviceUtil.generateKey();
			String d = EncryptUtil.encryptDes(sig, encryptKey);
			String k = CryptoManager.getInstance().encrypt(encryptKey);
			params = new TreeMap<String, String>();
			params.put("k", k);
			params.put("d", d);
			PayModuleLog.logInfo("GetZfbdkStatusTask", getUrl(), "?k=", k,
					"&d=", d);
		}

		// m2 is added after signing and encryption, so it is outside the signature and sent in
		// plain form next to k and d.
		params.put("m2", DeviceUtil.getM2(context));

		return params;
	}

	public ZfbdkStatusResult parseResponse(JsonObject result) {
		if (result != null) {
			PayModuleLog.logInfo("GetZfbdkStatusTask",
					"getHttpResp remoteContent=" + result.toString());
			ZfbdkStatusResult statusResult = new ZfbdkStatusResult();
			ZfbdkStatusResult.setErrorCode(statusResult,result.optInt("error_code", -1));
			// The message is read from "error", not "error_msg".
			ZfbdkStatusResult.setErrorMsg(statusResult, result.optString("error"));
			// Any nonzero or missing error code returns null. A success without sign_data still
			// returns a result with empty fields and writes no preference.
			if (statusResult.isSuccess()) {
				JsonObject data = result.optJSONObject("sign_data");
				if (data != null) {
					PayModuleLog.logInfo("GetZfbdkStatusTask",
							"getHttpResp data=" + data.toString());
					ZfbdkStatusResult.setSignUrl(statusResult, data.optString("sign_url"));
					ZfbdkStatusResult.setToken(statusResult, data. optString("token"));
					ZfbdkStatusResult.setAccountId(statusResult, data.optString("account_id"));
					// An empty account id stores "false" and a present one stores "true". For user
					// id 123 the key is "zfbdk123" in the "com.qihoo.sdk.setdefault" file.
					if (TextUtils.isEmpty(ZfbdkStatusResult.getAccountId(statusResult))) {
						savePreference(context, "com.qihoo.sdk.setdefault", "zfbdk"
								+ LoginInfo.getUserId(), "false");
					} else {
						savePreference(context, "com.qihoo.sdk.setdefault", "zfbdk"
								+ LoginInfo.getUserId(), "true");
					}
				}
				return statusResult;
			}
		}
		return null;
	}

	public static final void savePreference(Context context, String name,
			String key, String value) {
		// An empty value or a null context writes nothing. commit writes synchronously on the
		// calling thread.
		if (!TextUtils.isEmpty(value) && context != null) {
			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			sp.edit().putString(key, value).commit();
		}
	}

	public static class ZfbdkStatusResult {
		/**
		 * Starts at -1, so a fresh instance does not report success until setErrorCode stores 0.
		 */
		private int errorCode = -1;
		private String errorMsg;
        private String signUrl;
        private String token;
        private String accountId;
		public int getErrorCode() {
			return errorCode;
		}

		public static int setErrorCode(ZfbdkStatusResult zfbdkStatusResult,int errorCode) {
			zfbdkStatusResult.errorCode = errorCode;
			return errorCode;
		}

		public static String setErrorMsg(ZfbdkStatusResult zfbdkStatusResult,
				String errorMsg) {
			zfbdkStatusResult.errorMsg = errorMsg;
			return errorMsg;
		}

		public boolean isSuccess() {
			return errorCode == 0;
		}

		public String getSignUrl() {
			return signUrl;
		}

		public String getToken() {
			return token;
		}

		public String getAccountId() {
			return accountId;
		}

		/**
		 * getSignToken and getSignAccountId return the same fields as getToken and getAccountId.
		 */
		public String getSignToken() {
			return token;
		}

		public String getSignAccountId() {
			return accountId;
		}

		public static String setAccountId(ZfbdkStatusResult zfbdkStatusResult,
				String accountId) {
			zfbdkStatusResult.accountId = accountId;
			return accountId;
		}

		public static String getAccountId(ZfbdkStatusResult zfbdkStatusResult) {
			return zfbdkStatusResult.accountId;
		}

		public static String setToken(ZfbdkStatusResult zfbdkStatusResult,
				String token) {
			zfbdkStatusResult.token = token;
			return token;
		}

		public static String setSignUrl(ZfbdkStatusResult zfbdkStatusResult,
				String signUrl) {
			zfbdkStatusResult.signUrl = signUrl;
			return signUrl;
		}
	}
}
