/*
 * Creates a bank-card quick-pay order and parses the server's reply into an OrderResult. The
 * constructor stores the recharge flag and the payment Intent. getUrl uses them to choose between
 * the recharge and the normal order endpoint, and buildPostParams reads most order fields from the
 * Intent's extras. Card and amount details come from 17 positional params. The request map is sent
 * unencrypted: it is signed through DeviceUtil.buildSignedQuery, and m2, qdas_m2 and oaid are put
 * into it after that call. parseOrder fills the optional order fields only when error_code is 0.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ChannelUtil;
import com.qihoo.gamecenter.sdk.common.config.CookieStore;
import com.qihoo.gamecenter.sdk.common.net.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.pay.card.QuickPayUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayFlowHelper;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.pay.paytype.StEncoder;
import app.json.JsonObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * @Description: 信用卡支付任务。
 */
public class CreditCardPayTask extends BaseHttpTask {

	/**
	 * Intent.
	 */
	public Intent intent = null;
	/**
	 * This flag, or an Intent extra order_source equal to "1", selects the recharge endpoint.
	 * Either one also keeps the coupon and 360-coin fields out of the request.
	 */
	public boolean isRecharge = false;

	/**
	 * 构造函数。
	 * @param context Context 上下文对象。
	 * @param callback Callback 结果回调接口。
	 * @param intent Intent 支付任务的Intent。
	 */
	public CreditCardPayTask(Context context, boolean isRecharge, Callback callback, Intent intent) {
		super(context, callback, true);
		// The Intent must not be null: getUrl and buildPostParams read its extras without checking
		// it.
		this.intent = intent;
		this.isRecharge = isRecharge;
	}

	@Override
	public String getUrl() {
		// Example: isRecharge is false and order_source is "1", which gives
		// recharge/create_order.json. isRecharge is false and order_source is absent or any other
		// value, which gives mobile_pay.json.
		return isRecharge ||"1".equals(this.intent.getStringExtra("order_source"))?"https://pay.example/recharge/create_order.json":"https://pay.example/internal/mobile_pay.json";
	}

	@Override
	public Object parseResponse(JsonObject json) {
		return parseOrder(json);
	}

	/**
	 * @Description 解析结果。
	 * @param json JSONObject 供解析用的JSON。
	 * @return OrderResult 解析的结果对象。
	 */
	public OrderResult parseOrder(JsonObject json) {
		OrderResult result = null;
		if (json != null) {
			int errorCode = json.optInt("error_code", -1);
			String error = json.optString("error");
			String orderId = json.optString("order_id");
			String cpParam = json.optString("cp_param");
			// On success with no "status" key, the status becomes -1 instead of 0.
			int status = json.optInt("status", -1);
			String payRet = json.optString("pay_ret");
			result = new OrderResult();
			result.setErrorCode(errorCode);
			result.setError(error);
			if (result.isSuccess()) {
				result.setOrderId(orderId);
				result.setCpParam(cpParam);
				result.setStatus(status);
				result.setPayRet(payRet);
				// optInt with no default gives 0 for a missing key, so a missing flag reads as
				// false in the boolean accessors.
				OrderResult.setNeedConfirmPay(result, json.optInt("need_confirm_pay"));
				OrderResult.setNeedSendSms(result, json.optInt("need_send_sms"));
				OrderResult.setHasSendSms(result, json.optInt("has_send_sms"));
				OrderResult.setChannelType(result, json.optString("channel_type"));
				OrderResult.setSmsCodeLen(result, json.optInt("smscodelen"));
				OrderResult.setNeedCardPwd(result, json.optInt("need_card_pwd"));
				// The interval is read only when has_send_sms is non-zero; otherwise it stays at
				// its default of 0.
				if (result.hasSendSms()) {
					OrderResult.setInterval(result, json.optInt("interval", 0));
				}
			}
		}
		return result;
	}

	/**
	 * @Description 订单结果对象。
	 */
	public static class OrderResult {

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
		 * 支付回传内容。
		 */
		public String cpParam;

		/**
		 * 支付结果。
		 */
		public int status;

		/**
		 * 支付返回信息。
		 */
		public String payRet;

		/**
		 * 支付时是否需要确认。
		 */
		public int needConfirmPay;

		/**
		 * 支付时是否需要发送短信。
		 */
		public int needSendSms;

		/**
		 * Like needSendSms, these int flags mean true when non-zero, through their boolean
		 * accessors.
		 */
		public int hasSendSms;

		public String channelType;
		public int smsCodeLen;
		public int needCardPwd;

		public int interval = 0;


		public boolean needSendSms() {
			return needSendSms != 0;
		}

		public boolean hasSendSms() {
			return hasSendSms != 0;
		}

		public String getChannelType() {
			return channelType;
		}

		public int getSmsCodeLen() {
			return smsCodeLen;
		}

		/**
		 * The static setters write into the given result and return the value they stored.
		 */
		public static int setNeedConfirmPay(OrderResult o, int needConfirmPay) {
			o.needConfirmPay = needConfirmPay;
			return needConfirmPay;
		}

		public static int setNeedSendSms(OrderResult o, int needSendSms) {
			o.needSendSms = needSendSms;
			return needSendSms;
		}

		public static int setHasSendSms(OrderResult o, int hasSendSms) {
			o.hasSendSms = hasSendSms;
			return hasSendSms;
		}

		public static String setChannelType(OrderResult o, String channelType) {
			o.channelType = channelType;
			return channelType;
		}

		public static int setSmsCodeLen(OrderResult o, int smsCodeLen) {
			o.smsCodeLen = smsCodeLen;
			return smsCodeLen;
		}

		/**
		 * @Description 获取订单ID。
		 * @return String 订单ID。
		 */
		public String getOrderId() {
			return orderId;
		}

		/**
		 * @Description 返回错误信息。
		 * @return String 错误信息。
		 */
		public String getError() {
			return error;
		}

		/**
		 * @Description 是否支付成功。
		 * @return boolean TRUE支付成功，FLASE支付失败。
		 */
		public boolean isSuccess() {
			return errorCode == 0;
		}

		/**
		 * @Description 是否需要确认支付。
		 * @return boolean TRUE需要，FALSE不需要。
		 */
		public boolean needConfirmPay() {
			return needConfirmPay != 0;
		}

		/**
		 * @Description 设置订单ID。
		 * @param orderId String 订单ID。
		 */
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		/**
		 * @Description 设置回传参数。
		 * @param cpParam String 回传参数。
		 */
		public void setCpParam(String cpParam) {
			this.cpParam = cpParam;
		}

		/**
		 * @Description 设置支付信息。
		 * @param payRet String 支付信息。
		 */
		public void setPayRet(String payRet) {
			this.payRet = payRet;
		}

		/**
		 * @Description 设置错误码。
		 * @param errorCode int 错误码。
		 */
		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		/**
		 * @Description 设置状态。
		 * @param status int 状态。
		 */
		public void setStatus(int status) {
			this.status = status;
		}

		/**
		 * @Description 设置错误信息。
		 * @param error String 错误信息
		 */
		public void setError(String error) {
			this.error = error;
		}

		public int getInterval() {
			return interval;
		}

		public static int setInterval(OrderResult o, int interval) {
			o.interval = interval;
			return interval;
		}

		public boolean needCardPwd() {
			return needCardPwd != 0;
		}

		public static int setNeedCardPwd(OrderResult o, int needCardPwd) {
			o.needCardPwd = needCardPwd;
			return needCardPwd;
		}
	}

	@Override
	public Map buildPostParams(Context context, String... params) {
		PayModuleLog.logInfo("OACreditCardPayTask", "getPostParams");
		// The length check runs only when DebugFlags.isDebug is set. In other builds every value
		// below is read through getParam with no length check here.
		if (DebugFlags.isDebug) {
			if (params == null || params.length < 17) {
				throw new IllegalArgumentException("@BankCardPay: Length of params is illegal!");
			}
		}

		// Callers must pass values in this fixed order: card number, last digits, bank name, card
		// type, bank type, amount, channel type, phone, bind id, sub-bank code, UI fields, st, app
		// id, coupon code, coupon amount, coin amount, password token.
		String cardNumber = getParam(0, params);
		String cardLastNo = getParam(1, params);
		String bankName = getParam(2, params);
		String cardType = getParam(3, params);
		String bankType = getParam(4, params);

		String mAmount = getParam(5, params);
		String channelType = getParam(6, params);
		String cardPhone = getParam(7, params);

		String bindId = getParam(8, params);
		String subBankCode = getParam(9, params);
		String uiFields = getParam(10, params);
		String st = getParam(11, params);
		String yaquickAppId = getParam(12, params);
		String couponCode = getParam(13, params);
		String couponAmount = getParam(14, params);
		String qcoinAmount = getParam(15, params);
		String yaphonepwdToken = getParam(16, params);
		
		TreeMap<String, String> sortedParameterMap = new TreeMap<String, String>();
		sortedParameterMap.put("app_key", DeviceUtil.getAppKey(context));
		sortedParameterMap.put("pay_mode", "21");
		sortedParameterMap.put("platform_id", "2");
		// When an Intent extra is absent, getStringExtra returns null, and that null is stored as
		// the value under the key.
		sortedParameterMap.put("notify_uri", intent.getStringExtra("notify_uri"));
		sortedParameterMap.put("product_id", intent.getStringExtra("product_id"));
		sortedParameterMap.put("product_name", intent.getStringExtra("product_name"));
		sortedParameterMap.put("amount", mAmount);
		sortedParameterMap.put("app_uname", intent.getStringExtra("app_user_name"));
		sortedParameterMap.put("app_uid", intent.getStringExtra("app_user_id"));
		sortedParameterMap.put("app_ext1", intent.getStringExtra("app_ext_1"));
		sortedParameterMap.put("app_ext2", intent.getStringExtra("app_ext_2"));
		sortedParameterMap.put("qone_ext1", intent.getStringExtra("qone_ext1"));
		sortedParameterMap.put("qone_ext2", intent.getStringExtra("qone_ext2"));
		sortedParameterMap.put("qone_ext3", intent.getStringExtra("qone_ext3"));
		sortedParameterMap.put("user_id", intent.getStringExtra("qihoo_user_id"));
		sortedParameterMap.put("sign_type", "md5");
		sortedParameterMap.put("sign_attr", "1");
		sortedParameterMap.put("bank_code", "BANK_QUICKPAY");
		sortedParameterMap.put("app_order_id", intent.getStringExtra("app_order_id"));
		sortedParameterMap.put("crypt_type", "rsa");
		sortedParameterMap.put("access_token", intent.getStringExtra("access_token"));
		sortedParameterMap.put("src", DeviceUtil.getSrc(context));
		sortedParameterMap.put("ret_orderid", "1");
		sortedParameterMap.put("is_qiku", CookieStore.isQiku() ? "1" : "0");
		sortedParameterMap.put("channel", ChannelUtil.getChannel(context));
		// token_id && order_token
		String tokenId = intent.getStringExtra("token_id");
		String orderToken = intent.getStringExtra("order_token");
		// The two tokens are sent only when the Intent has a non-empty value for them.
		if (! TextUtils.isEmpty(tokenId)) {
			sortedParameterMap.put("token_id", tokenId);
		}
		if (! TextUtils.isEmpty(orderToken)) {
			sortedParameterMap.put("order_token", orderToken);
		}

		sortedParameterMap.put("order_source", intent.getStringExtra("order_source_real"));
		// Coupons and 360 coins only apply outside of recharge orders.
		if (isRecharge || "1".equals(intent.getStringExtra("order_source")) || PayFlowHelper.isInvalidAmount(Long.parseLong(mAmount))) {
		} else {
			sortedParameterMap.put("coupon_code", couponCode);
			sortedParameterMap.put("coupon_amount", couponAmount);
			// The coin amount and password token go along only when the Intent's use_qihoobi extra
			// is true; it defaults to false.
			if (intent.getBooleanExtra("use_qihoobi", false)) {
				sortedParameterMap.put("qcoin_amount", qcoinAmount);
				sortedParameterMap.put("yaphonepwd_token", yaphonepwdToken);
			}
		}

		{
			// device info
			String deviceInfo = DeviceUtil.getDeviceInfo(context);
			if (! TextUtils.isEmpty(deviceInfo)) {
				sortedParameterMap.put("device_info", deviceInfo);
			}

			// quick info
			String quickInfo = QuickPayUtil.buildQuickPayParams(context, bindId,
					cardNumber, null, null, cardPhone, null, null, null, cardType,
					subBankCode, null);
			if (! TextUtils.isEmpty(quickInfo)) {
				sortedParameterMap.put("quick_info", quickInfo);
			}

			// risk control
			String riskControl = QuickPayUtil.buildDeviceInfo(context);
			if (! TextUtils.isEmpty(riskControl)) {
				sortedParameterMap.put("risk_control", riskControl);
			}
		}

		// st is sent, after StEncoder encodes it, only when DebugFlags.isStEnabled is set.
		// Otherwise the value at params position 11 is not sent.
		if (DebugFlags.isStEnabled) {
			st = StEncoder.encode(st);
			sortedParameterMap.put("st", st);
		}

		// The signing call covers every key put so far. m2, qdas_m2 and oaid are added afterwards,
		// so they are not part of this call's input. stringA is used only in the log below.
		String stringA = DeviceUtil.buildSignedQuery(sortedParameterMap, DeviceUtil.getAppSecret(context));
		sortedParameterMap.put("m2", DeviceUtil.getM2(context));

		// Any exception while reading these IDs is swallowed, so qdas_m2 and oaid may then be
		// absent. When they are read, an empty or null value is sent as "".
		try {
			String qdasM2 = QhOaidUtils.getQdasM2(context);
			CommonLog.logDebug("qh_oaid", "2qdasM2=", qdasM2);
			String oaid = QhOaidUtils.getOaidFromSdk();
			CommonLog.logDebug("qh_oaid", "2oaid=", oaid);

			if (TextUtils.isEmpty(qdasM2)) {
				qdasM2 = "";
			}
			sortedParameterMap.put("qdas_m2", qdasM2);

			if (TextUtils.isEmpty(oaid)) {
				oaid = "";
			}
			sortedParameterMap.put("oaid", oaid);
		} catch (Exception e) {

		}

		PayModuleLog.logInfo("OACreditCardPayTask",
				getUrl(), "?", stringA);
		PayModuleLog.logInfo("OACreditCardPayTask", sortedParameterMap.toString());

		return sortedParameterMap;
	}

	@Override
	public String buildUrl(Context context, String... params) {
		return null;
	}
}
