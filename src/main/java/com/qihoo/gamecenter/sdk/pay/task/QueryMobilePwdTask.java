/*
 * Asks the server for the has_mobilepwd and has_qcoinpwd flags of a user, using a request built
 * from the user id, the app key and the two stored login cookies. buildParams signs the sorted map
 * and sends only the encrypted "k" and "d" entries. parseResponse fills a MobilePwdResult, whose
 * boolean checks read those two flags.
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

/**
 * 查询手机客户端支付密码任务
 */
public class QueryMobilePwdTask extends BaseHttpTask {
	private static final String TAG = "QueryMobilePwdTask";

	public QueryMobilePwdTask(Context context, Callback callback) {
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
		return "https://api.example/mobile/query_mobilepwd.json";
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
	 * Only argument 0, the user id, is required; if it is empty, the method logs and returns null.
	 * No access token is sent by this task.
	 */
	public Map buildParams(Context context, String... param) {
		String user_id = getParam(0, param);
		if (TextUtils.isEmpty(user_id)) {
			PayModuleLog.logDebug(TAG, "SetRiskLimitTask: acmeId is null!");
			return null;
		}
		// Entries 0 and 1 of the stored cookies feed qcookie and tcookie. substring(2) drops the
		// first two characters, e.g. "ab123" becomes "123". An empty entry leaves the value as "",
		// but the key is still sent.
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
		requestParams.put("qcookie", qcookie);
		requestParams.put("tcookie", tcookie);

		// The sorted plain map is signed first. Because isEncrypted is always true, the map is
		// then replaced by a fresh key, sent encrypted as "k", and the signed string encrypted
		// with that key as "d".
		String sign = DeviceUtil.signParams(requestParams, DeviceUtil.getAppSecret(context));

		// The signed parameters carry the login cookies, so they are not logged
		PayModuleLog.logInfo(TAG, "params built");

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
	 */
	public MobilePwdResult parseResponse(JsonObject json) {
		if (null != json) {
			MobilePwdResult mobilePwdResult = new MobilePwdResult();

			// error_code defaults to -1 when absent, which isSuccess reads as failure.
			MobilePwdResult.setErrorCode(mobilePwdResult, json.optInt("error_code", -1));
			MobilePwdResult.setErrorMsg(mobilePwdResult, json.optString("error"));
			MobilePwdResult.setHasMobilePwd(mobilePwdResult, json.optString("has_mobilepwd"));
			MobilePwdResult.setHasQcoinPwd(mobilePwdResult, json.optString("has_qcoinpwd"));
			// When "error" is empty, the message falls back to "error_msg", so either field name
			// can fill errorMsg.
			if (TextUtils.isEmpty(MobilePwdResult.getErrorMsg(mobilePwdResult))) {
				MobilePwdResult.setErrorMsg(mobilePwdResult, json.optString("error_msg"));
			}

			return mobilePwdResult;
		} else {
			return null;
		}
	}

	public static class MobilePwdResult {
		public String errorMsg;
		public String hasMobilePwd;
		public String hasQcoinPwd;
		/**
		 * Starts at -1 so an unfilled result never reports success.
		 */
		public int errorCode = -1;

		public boolean isSuccess() {
			return errorCode == 0;
		}

		/**
		 * True only when the server sent exactly "1". Call only on a result filled by
		 * parseResponse, because the flag fields start null.
		 */
		public boolean isMobilePwdSet() {
			return hasMobilePwd.equals("1");
		}

		public boolean isQcoinPwdSet() {
			return hasQcoinPwd.equals("1");
		}

		/**
		 * These two give the same answers as the two set-checks above.
		 */
		public boolean isPayPwdOn() {
			return isMobilePwdSet();
		}

		public boolean isQcoinPwdOn() {
			return isQcoinPwdSet();
		}

		public static String setErrorMsg(MobilePwdResult mobilePwdResult, String str) {
			mobilePwdResult.errorMsg = str;
			return str;
		}

		public static int setErrorCode(MobilePwdResult mobilePwdResult, int i) {
			mobilePwdResult.errorCode = i;
			return i;
		}

		public static String getErrorMsg(MobilePwdResult mobilePwdResult) {
			return mobilePwdResult.errorMsg;
		}

		public static String setHasMobilePwd(MobilePwdResult mobilePwdResult, String str) {
			mobilePwdResult.hasMobilePwd = str;
			return str;
		}

		public static String setHasQcoinPwd(MobilePwdResult mobilePwdResult, String str) {
			mobilePwdResult.hasQcoinPwd = str;
			return str;
		}
	}
}
