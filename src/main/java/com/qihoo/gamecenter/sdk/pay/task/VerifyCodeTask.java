/*
 * Asks the payment server to send an SMS verification code for an order, and keeps a per-key
 * countdown before the next request. buildPostParams takes the user id and token from the Intent
 * and the order id and phone number from params. It signs them with a timestamp, then encrypts the
 * result into a k/d pair in the same way as the bind-cards request. parseVerifyResult builds a
 * VerifyCodeState. When error_code is 0, it stores the server's interval, the current time and the
 * error text in a static cache under the order id. getRemainingInterval and getCachedMessage later
 * read that entry. The cache is a single static map shared by every caller in the process.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.net.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import app.json.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Description: 获取验证码任务。
 */
public class VerifyCodeTask extends BaseHttpTask {
	/**
	 * Intent.
	 */
	public Intent intent = null;

	/**
	 * 构造函数。
	 *
	 * @param context  Context 上下文对象。
	 * @param callback Callback 结果回调接口。
	 * @param intent   Intent 获取验证码任务的Intent。
	 */
	public VerifyCodeTask(Context context, Intent intent, Callback callback) {
		super(context, callback, true);
		this.intent = intent;
	}

	@Override
	public Object parseResponse(JsonObject json) {
		return parseVerifyResult(json);
	}

	/**
	 * @param json JSONObject 供解析的JSON对象。
	 * @return VerifyCodeState 验证码解析的结果对象。
	 * @Description 解析结果。
	 */
	public VerifyCodeState parseVerifyResult(JsonObject json) {
		// Returns null only for a null json; otherwise the state always carries a code, a message
		// and an order id.
		VerifyCodeState state = null;
		if (json != null) {
			int errorCode = json.optInt("error_code", -1);
			state = new VerifyCodeState();
			state.setErrorCode(errorCode);
			// A missing message or order id becomes "" rather than null.
			String error = json.optString("error", "");
			state.setError(error);
			String orderId = json.optString("order_id", "");
			VerifyCodeState.setOrderId(state, orderId);
			int interval = json.optInt("interval", 0);
			// Only error_code 0 writes the cache, and the key is the order id, used here in the
			// bind-id slot. Any other code leaves any earlier entry for that key unchanged.
			if (errorCode != -1) {
				switch (errorCode) {
					case 0:
						VerifyCodeState.setNewInterval(VerifyCodeState.getOrderId(state), interval, state.getError());
						break;
					default:
						break;
				}
			}
		}
		return state;
	}

	/**
	 * @Description 验证码状态对象。缓存了一些获取验证码的状态相关的信息。
	 */
	@SuppressWarnings("unused")
	public static class VerifyCodeState {
		/**
		 * 错误码。
		 */
		public int errorCode;

		/**
		 * 错误消息。
		 */
		public String error;

		/**
		 * 订单ID。
		 */
		public String orderId;

		/**
		 * @Description 缓存新的间隔时间。
		 * @param bindId   String 绑定ID。
		 * @param interval long 间隔时间。
		 * @param messages String[] 可变参数，可依次取到第一个参数msg。
		 */
		public static void setNewInterval(String bindId, long interval, String... messages) {
			PayModuleLog.logInfo("OAGetVerifyCodeTask", "SetNewInterval BindId: ", bindId, " | Interval: ", interval);
			if (TextUtils.isEmpty(bindId)) {
				return;
			}
			IntervalEntry entry = new IntervalEntry();
			entry.setInterval(interval);
			entry.setTimestamp(System.currentTimeMillis());

			String msg = "";
			if (messages != null && messages.length > 0) {
				msg = messages[0];
			}

			entry.setMessage(msg);
			// Save or replace entry.
			cache.put(bindId, entry);
		}

		/**
		 * @param bindId String 绑定ID。
		 * @return long 获取的间隔时间。
		 * @Description 从缓存中获得间隔时间。
		 */
		public static long getRemainingInterval(String bindId) {
			long interval = 0;
			if (!TextUtils.isEmpty(bindId)) {
				IntervalEntry entry = cache.get(bindId);
				if (entry != null) {
					interval = entry.getInterval();
					long timestamp = entry.getTimestamp();
					if (interval > 0) {
						// Integer division truncates the elapsed milliseconds to whole seconds, so
						// the countdown drops by one only after each full second has passed.
						long diff = (System.currentTimeMillis() - timestamp) / 1000;
						if (diff <= interval) {
							interval -= diff;
						} else {
							interval = 0;
						}
					}
				}
			}
			PayModuleLog.logInfo("OAGetVerifyCodeTask", "GetInterval BindId: ", bindId, " | Interval: ", interval);
			return interval;
		}

		/**
		 * @Description 从缓存中获得响应的数据。
		 * @param bindId String 绑定ID。
		 * @return String 获取的响应内容。
		 */
		public static String getCachedMessage(String bindId) {
			String msg = "";
			if (!TextUtils.isEmpty(bindId)) {
				IntervalEntry entry = cache.get(bindId);
				if (entry != null) {
					msg = entry.getMessage();
				}
			}
			return msg;
		}

		/**
		 * @Description 缓存服务器的响应数据。
		 * @param bindId String 绑定ID。
		 * @param msg    String 响应内容。
		 */
		public static void setCachedMessage(String bindId, String msg) {
			PayModuleLog.logInfo("OAGetVerifyCodeTask", "SetResponseMsg BindId: ", bindId, " | Msg: ", msg);
			if (!TextUtils.isEmpty(bindId)) {
				IntervalEntry entry = cache.get(bindId);
				if (entry != null) {
					entry.setMessage(msg);
				}
			}
		}

		/**
		 * @Description 间隔时间实体类。缓存了获取验证码的状态相关的信息。
		 */
		private static class IntervalEntry {
			/**
			 * 间隔时间。
			 */
			public long interval;
			/**
			 * 时间戳。
			 */
			public long timestamp;
			/**
			 * 响应消息。
			 */
			public String message;

			/**
			 * @Description 获取间隔时间。
			 * @return long 间隔时间。
			 */
			public long getInterval() {
				return interval;
			}

			/**
			 * @Description 获取时间戳。
			 * @return long 时间戳。
			 */
			public long getTimestamp() {
				return timestamp;
			}

			/**
			 * @Description 获取响应消息。
			 * @return String 响应消息。
			 */
			public String getMessage() {
				return message;
			}

			/**
			 * @Description 设置间隔时间。
			 * @param interval long 间隔时间。
			 */
			public void setInterval(long interval) {
				this.interval = interval;
			}

			/**
			 * @Description 设置时间戳。
			 * @param timestamp long 时间戳。
			 */
			public void setTimestamp(long timestamp) {
				this.timestamp = timestamp;
			}

			/**
			 * @Description 设置响应消息。
			 * @param message String 响应消息。
			 */
			public void setMessage(String message) {
				this.message = message;
			}
		}

		/**
		 * 缓存间隔的有效映射。
		 */
		public static HashMap<String, IntervalEntry> cache = new HashMap<String, IntervalEntry>();

		/**
		 * @Description 获取错误码。
		 * @return int 错误码。
		 */
		public int getErrorCode() {
			return errorCode;
		}

		/**
		 * @Description 获取错误消息。
		 * @return String 错误消息。
		 */
		public String getError() {
			return error;
		}

		/**
		 * @Description 设置错误码。
		 * @param errorCode int 错误码。
		 */
		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		/**
		 * @Description 设置错误消息。
		 * @param error String 错误消息。
		 */
		public void setError(String error) {
			this.error = error;
		}

		/**
		 * These static forms return the value they stored, unlike the instance setters above.
		 */
		public static int setErrorCode(VerifyCodeState o, int errorCode) {
			o.errorCode = errorCode;
			return errorCode;
		}

		public static String setError(VerifyCodeState o, String error) {
			o.error = error;
			return error;
		}

		public static String setOrderId(VerifyCodeState o, String orderId) {
			o.orderId = orderId;
			return orderId;
		}

		public static String getOrderId(VerifyCodeState o) {
			return o.orderId;
		}

		public static String getError(VerifyCodeState o) {
			return o.error;
		}
	}

	@Override
	public Map buildPostParams(Context context, String... params) {
		// The user id and token come from the Intent, and the order id and phone come from params
		// positions 0 and 1. An empty value at any of these returns null.
		String qid = intent.getStringExtra("qihoo_user_id");
		if (TextUtils.isEmpty(qid)) {
			PayModuleLog.logDebug("OAGetVerifyCodeTask", "@GetBankTask: Qid is NULL!");
			return null;
		}

		String token = intent.getStringExtra("access_token");
		if (TextUtils.isEmpty(token)) {
			PayModuleLog.logDebug("OAGetVerifyCodeTask", "@GetBankTask: Access token is NULL!");
			return null;
		}
		String orderId = getParam(0, params);
		if (TextUtils.isEmpty(orderId)) {
			PayModuleLog.logDebug("OAGetVerifyCodeTask", "@GetBankTask: OrderId is NULL!");
			return null;
		}
		String mobileNumber = getParam(1, params);
		if (TextUtils.isEmpty(mobileNumber)) {
			PayModuleLog.logDebug("OAGetVerifyCodeTask", "@GetBankTask: Mobile number is NULL!");
			return null;
		}
		TreeMap<String, String> sortedParameterMap = new TreeMap<String, String>();
		sortedParameterMap.put("app_key", DeviceUtil.getAppKey(context));
		sortedParameterMap.put("user_id", qid);
		sortedParameterMap.put("order_id", orderId);
		sortedParameterMap.put("access_token", token);
		sortedParameterMap.put("card_phone", mobileNumber);
		// The millisecond timestamp makes each signed string differ, even for repeated requests on
		// the same order.
		sortedParameterMap.put("t", String.valueOf(System.currentTimeMillis()));

		String stringA = DeviceUtil.buildSignedQuery(sortedParameterMap, DeviceUtil.getAppSecret(context));
		PayModuleLog.logInfo("OAGetVerifyCodeTask",
				"https://pay.example/bankpay/getverify.json");

		// Each call overwrites the inherited sessionKey with a new key, which encrypts the signed
		// query on the next line.
		sessionKey = DeviceUtil.generateKey();
		String en = EncryptUtil.encrypt(stringA, sessionKey);
		String k = CryptoManager.getInstance().encrypt(sessionKey);

		// Only k (the encrypted session key) and d (the encrypted signed query) stay in the body;
		// the plain fields were used only to build d.
		sortedParameterMap.clear();
		sortedParameterMap.put("k", k);
		sortedParameterMap.put("d", en);

		PayModuleLog.logInfo("OAGetVerifyCodeTask",
				this.getUrl(), "?k=", k, "&d=", en);

		return sortedParameterMap;
	}

	@Override
	public String getUrl() {
		return "https://pay.example/bankpay/getverify.json";
	}

	@Override
	public String buildUrl(Context context, String... params) {
		return null;
	}
}
