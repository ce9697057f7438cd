/*
 * Sends a signed, encrypted request carrying a pin_amount, a limit_switch value, a password token,
 * the access token and the stored login cookies, then reads only the error fields of the reply.
 * buildParams validates five positional arguments, signs the sorted map, and replaces it with the
 * encrypted "k" and "d" entries. parseResponse fills a PayPwdLimitResult.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import app.json.JsonObject;
import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.user.CookieStore;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import java.util.Map;
import java.util.TreeMap;

public class SetMobilePayPwdLimitTask extends BaseHttpTask {
	private static final String TAG = "SetMobilePayPwdLimitTask";

	public SetMobilePayPwdLimitTask(Context context, Callback callback) {
		super(context, callback, true);
	}

	@Override
	public Object parseJson(JsonObject jsonObject) {
		return parseResponse(jsonObject);
	}

	@Override
	public Map buildRequestParams(Context context, String... list) {
		return buildParams(context, list);
	}

	@Override
	public String getUrl() {
		return "https://api.example/bankpay/set_limit_v2.json";
	}

	@Override
	public boolean isEncrypted() {
		return true;
	}

	@Override
	public String getCachedResult(Context context, String... list) {
		return null;
	}

	/**
	 * Arguments are read by position: user id, access token, pin amount, switch value and password
	 * token. If any one is null or empty, the method logs and returns null before the cookies are
	 * read.
	 */
	public Map buildParams(Context context, String... param) {
		String user_id = getParam(0, param);
		if (TextUtils.isEmpty(user_id)) {
			PayModuleLog.logDebug(TAG, "SetRiskLimitTask: acmeId is null!");
			return null;
		}
		String access_token = getParam(1, param);
		if (TextUtils.isEmpty(access_token)) {
			PayModuleLog.logDebug(TAG, "SetRiskLimitTask: access token is null!");
			return null;
		}
		String pin_amount = getParam(2, param);
		if (TextUtils.isEmpty(pin_amount)) {
			PayModuleLog.logDebug(TAG, "SetRiskLimitTask: pin amount is null!");
			return null;
		}
		String isopen = getParam(3, param);
		if (TextUtils.isEmpty(isopen)) {
			PayModuleLog.logDebug(TAG, "SetRiskLimitTask: isopen is null!");
			return null;
		}
		String pwdToken = getParam(4, param);
		if (TextUtils.isEmpty(pwdToken)) {
			PayModuleLog.logDebug(TAG, "SetRiskLimitTask: pwdToken is null!");
			return null;
		}
		// Cookie entries 0 and 1 lose their first two characters, e.g. "ab123" gives "123"; an
		// empty entry sends "".
		String[] cookies = CookieStore.getCookies();
		String qcookie = "";
		String tcookie = "";
		if (!TextUtils.isEmpty(cookies[0])) {
			qcookie = cookies[0].substring(2);
		}
		if (!TextUtils.isEmpty(cookies[1])) {
			tcookie = cookies[1].substring(2);
		}
		Map requestParams = new TreeMap();

		requestParams.put("user_id", user_id);
		requestParams.put("app_key", DeviceUtil.getAppKey(context));
		requestParams.put("access_token", access_token);
		// The password token argument is sent under the key "token" and the switch argument under
		// "limit_switch". TreeMap sorts all keys for signing regardless of this put order.
		requestParams.put("token", pwdToken);
		requestParams.put("qcookie", qcookie);
		requestParams.put("tcookie", tcookie);
		
		requestParams.put("limit_switch", isopen);
		requestParams.put("pin_amount", pin_amount);

		String sign = DeviceUtil.signParams(requestParams, DeviceUtil.getAppSecret(context));

		// The signed parameters carry tokens and login cookies, so they are not logged
		PayModuleLog.logInfo(TAG, "params built");

		// Always taken: a fresh key is stored in the inherited AESSecret field and sent encrypted
		// as "k". The signed string is sent encrypted with that key as "d", and the plain map is
		// dropped.
		if (isEncrypted()) {
			AESSecret = DeviceUtil.generateKey();
			String d = EncryptUtil.encryptDes(sign, AESSecret);
			String k = CryptoManager.getInstance().encrypt(AESSecret);

			requestParams = new TreeMap();
			requestParams.put("k", k);
			requestParams.put("d", d);

			PayModuleLog.logInfo(TAG, getUrl(), "?k=", k, "&d=", d);
		}
		return requestParams;
	}

	/**
	 * 解析返回数据
	 * 
	 * @param json
	 *            结果
	 */
	public PayPwdLimitResult parseResponse(JsonObject json) {
		if (null != json) {
			PayPwdLimitResult limitResult = new PayPwdLimitResult();

			// Only the error code and message are read. A missing code becomes -1, and an empty
			// "error" falls back to "error_msg".
			PayPwdLimitResult.setErrorCode(limitResult, json.optInt("error_code", -1));
			PayPwdLimitResult.setErrorMsg(limitResult, json.optString("error"));
			if(TextUtils.isEmpty(PayPwdLimitResult.getErrorMsg(limitResult))){
				PayPwdLimitResult.setErrorMsg(limitResult, json.optString("error_msg"));
			}

			return limitResult;
		} else {
			return null;
		}
	}

	public static class PayPwdLimitResult {
		public String errorMsg;
		/**
		 * Starts at -1 so a result not filled from a reply is never a success.
		 */
		public int errorCode = -1;

		public boolean isSuccess() {
			return errorCode == 0;
		}

		/**
		 * The instance and static accessors return the same field.
		 */
		public String getErrorMsg() {
			return errorMsg;
		}

		public static String getErrorMsg(PayPwdLimitResult payPwdLimitResult) {
			return payPwdLimitResult.errorMsg;
		}

		public static int setErrorCode(PayPwdLimitResult payPwdLimitResult, int i) {
			payPwdLimitResult.errorCode = i;
			return i;
		}

		public static String setErrorMsg(PayPwdLimitResult payPwdLimitResult, String str) {
			payPwdLimitResult.errorMsg = str;
			return str;
		}
	}
}
