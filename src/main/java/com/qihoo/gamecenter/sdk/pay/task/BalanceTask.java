/*
 * Builds a signed GET URL that asks the payment server for a user's balance, and turns the JSON
 * reply into a BalanceResult. buildUrl reads the user id and access token from positions 0 and 1
 * of params and returns null if either is empty. Otherwise it puts the request fields in a TreeMap
 * and appends the query that DeviceUtil.buildSignedQuery makes from that map and the app secret.
 * parseResponse hands the reply to parseBalance, which copies four fields through static setters.
 * getUrl and buildPostParams both return null here, so buildUrl alone carries the request data.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import app.json.JsonObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * @Description: 查看用户余额任务。
 */
public class BalanceTask extends BaseHttpTask {

	/**
	 * 构造函数。
	 * @param context Context 上下文对象。
	 * @param callback Callback 结果回调接口。
	 */
	public BalanceTask(Context context, Callback callback) {
		super(context, callback, false);
	}

	@Override
	public String buildUrl(Context context, String... params) {
		 // Both values are required: an empty or absent id or token stops the build, and the
		 // method returns a null URL instead of a partial one.
		 String qihooId = getParam(0, params);
		 if (TextUtils.isEmpty(qihooId)) {
			 PayModuleLog.logDebug("GetQihooBiBalanceTask", "GetBalanceTask: Qid is null!");
			 return null;
		 }
		 String accessToken = getParam(1, params);
		 if (TextUtils.isEmpty(accessToken)) {
			 PayModuleLog.logDebug("GetQihooBiBalanceTask", "GetBalanceTask: Access Token is null!");
			 return null;
		 }
		 
		 StringBuilder builder = new StringBuilder("https://pay.example/internal/pay_user_balance_v2.json");
		 builder.append("?");

		 // A TreeMap iterates its keys in ascending order, so the order of the put calls below has
		 // no effect on the map's order: access_token, app_key, sign_attr, user_id.
		 TreeMap<String, String> sortedParameterMap = new TreeMap<String, String>();
		 sortedParameterMap.put("app_key", DeviceUtil.getAppKey(context));
		 sortedParameterMap.put("user_id", qihooId);
		 sortedParameterMap.put("sign_attr", "1");
		 sortedParameterMap.put("access_token", accessToken);
		 String queryString = DeviceUtil.buildSignedQuery(sortedParameterMap, DeviceUtil.getAppSecret(context));
		 builder.append(queryString);
		 return builder.toString();
	}

	@Override
	public Object parseResponse(JsonObject json) {
		return parseBalance(json);
	}

	public BalanceResult parseBalance(JsonObject json) {
		// Balance result.
		BalanceResult result = null;
		// Prepare to parse balance result.
		if (json != null) {
			// Each missing field gets a default. A missing error_code gives -1, so isSuccess is
			// false. A missing timestamp gives the current time in milliseconds. A missing balance
			// gives 0.
			int errorCode = json.optInt("error_code", -1);
			String error = json.optString("error");
			long timestamp = json.optLong("timestamp",
					System.currentTimeMillis());
			long balance = json.optLong("balance", 0);
			result = new BalanceResult();
			BalanceResult.setErrorCode(result, errorCode);
			BalanceResult.setError(result, error);
			BalanceResult.setTimestamp(result, timestamp);
			BalanceResult.setBalance(result, balance);
		}
		return result;
	}


	/**
	 * @Description: 余额对象。
	 */
	public static class BalanceResult {
		/**
		 * 错误码。
		 */
		public int errorCode = -1;

		/**
		 * 错误消息。
		 */
		public String error;

		/**
		 * 余额。
		 */
		public long balance;

		/**
		 * 时间戳。
		 */
		public long timestamp;

		/**
		 * @Description 获取余额。
		 * @return long 余额。
		 */
		public long getBalance() {
			return balance;
		}

		/**
		 * Returns the same field as getBalance.
		 */
		public long getAmount() {
			return balance;
		}

		/**
		 * @Description 是否操作成功。
		 * @return boolean TRUE成功，FALSE失败。
		 */
		public boolean isSuccess() {
			// Only an error code of exactly 0 counts as success. The field starts at -1, so a
			// result that never had its code set reports failure.
			return errorCode == 0;
		}

		/**
		 * @Description 错误码。
		 * @return int 错误码。
		 */
		public int getErrorCode() {
			return errorCode;
		}

		/**
		 * @Description 设置错误码。
		 * @param errorCode int 错误码。
		 */
		public static int setErrorCode(BalanceResult o, int errorCode) {
			o.errorCode = errorCode;
			return errorCode;
		}

		/**
		 * @Description 设置错误描述。
		 * @param error String 错误描述。
		 */
		public static String setError(BalanceResult o, String error) {
			o.error = error;
			return error;
		}

		/**
		 * @Description 设置时间戳。
		 * @param timestamp long 时间戳。
		 */
		public static long setTimestamp(BalanceResult o, long timestamp) {
			o.timestamp = timestamp;
			return timestamp;
		}

		/**
		 * @Description 设置余额。
		 * @param balance long 余额。
		 */
		public static long setBalance(BalanceResult o, long balance) {
			o.balance = balance;
			return balance;
		}
	}

	@Override
	public String getUrl() {
		// No fixed URL is given; the request address comes from buildUrl.
		return null;
	}

	@Override
	public Map buildPostParams(Context context, String... params) {
		return null;
	}
}
