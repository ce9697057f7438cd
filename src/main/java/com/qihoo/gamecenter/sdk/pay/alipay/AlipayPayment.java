/*
 * Runs an Alipay payment in two stages and reports each outcome to a PayCallback. requestOrder
 * fetches the order JSON in the background through StringFetchTask, maps server errors to
 * PayStatus values and, on success, hands the pay data to startAlipay. startAlipay runs the
 * blocking PayTask.pay call on a new thread and posts its raw result string to handler. Handler
 * message 2 parses the resultStatus, out_trade_no, success and memo fields and calls back with
 * success, pending or failure. activity and callback, set by requestOrder, are shared with the
 * inner classes, and paying blocks a second PayTask until a result arrives.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.common.PayStats;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.error.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.login.plugin.util.StatLogger;
import com.qihoo.gamecenter.sdk.pay.PayApi.PayCallback;
import com.qihoo.gamecenter.sdk.pay.PayApi.PayStatus;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import app.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class AlipayPayment {

	/**
	 * Maps Alipay result status codes to user-facing texts; the result handler reads the 9000 and
	 * 8000 entries.
	 */
	public static final Map RESULT_MESSAGES;

	public String payData;
	/**
	 * Set by startAlipay before the pay thread starts and cleared by handler message 2, so a
	 * repeated startAlipay call while a payment is in flight only records the start event.
	 */
	public boolean paying = false;
	/**
	 * Filled from the order response and passed back with success and pending results; failure
	 * results pass an empty order id instead.
	 */
	public String orderId = null;
	public Activity activity;
	public PayCallback callback;
	public BroadcastReceiver resultReceiver;

	/**
	 * Must run on a thread with a Looper, since handler comes from the no-argument Handler
	 * constructor and so delivers its messages, and every callback call made from them, on this
	 * thread.
	 */
	public AlipayPayment() {
		if (DebugFlags.isDebugMode()) {
			// In debug mode a receiver is built that turns a sandbox broadcast into the same
			// message 2 a real payment posts, with the ret_alipay extra as the result string, then
			// unregisters itself from activity.
			resultReceiver = new BroadcastReceiver() {

				public void onReceive(Context context, Intent intent) {
					if ("com.qihoo.gamecenter.sdk.pay.intent.action.SANDBOX_ALIPAY"
							.equals(intent.getAction())) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = intent.getStringExtra("ret_alipay");
						handler.sendMessage(msg);
						activity.unregisterReceiver(this);
					}
				}
			};

		}
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Posted one second after the pay thread starts, to show progress while
				// PayTask.pay blocks.
				case 1:
					callback.onProgress(true, "");
					break;

				case 2:
					paying = false;
					String strRet = (String) msg.obj;
					int statusPos = -1;
					String tradeNo = null;
					// the search keys stay as values when a key is missing from the result
					String statusCode = "resultStatus={";
					String failReason = "memo={";
					String success = null;
					// A null or empty result is reported as a failure with the retry message
					// before any parsing.
					if (TextUtils.isEmpty(strRet)) {
						PayModuleLog
								.logInfo("QiHooPayAlipay",
										"支付宝支付接口通知result:TextUtils.isEmpty(strRet)==true");
						StatReporter.reportEventWithAttrs(activity, "360sdk_pay_alipay_fail",
								StatReporter.buildAttrs((new StringBuilder())
										.append("orderId:").append(orderId)
										.toString()));
						if (callback != null)
							callback.onPayResult(PayStatus.FAILURE, "",
									ErrorMessages
											.getMessage(com.qihoo.gamecenter.sdk.common.error.ErrorMessages.ErrorKey.retry_for_recharge_order));
						PayStats.track(activity, true, "pay_ali_end_fail", true,
								false, "支付结果未返回");
						break;
					}
					PayModuleLog.logInfo("QiHooPayAlipay", (new StringBuilder())
							.append("支付宝支付接口通知result:").append(strRet).toString());
					// Each field is cut out by the length of its search key; e.g. for
					// "resultStatus={9000};memo={}" the key ends at offset 14 and the value runs
					// to the next "};", giving 9000.
					statusPos = strRet.indexOf("resultStatus={");
					if (statusPos > -1) {
						statusCode = strRet.substring(statusPos + 14, strRet
								.indexOf("};", statusPos + 14));
						PayModuleLog
								.logInfo("QiHooPayAlipay",
										(new StringBuilder())
												.append("支付宝支付接口通知statusCode:")
												.append(statusCode).toString());
					}
					tradeNo = "";
					// The out_trade_no key is also 14 characters, so the value between its quotes
					// is read the same way; tradeNo is only logged.
					statusPos = strRet.indexOf("out_trade_no=\"");
					if (statusPos > -1) {
						tradeNo = strRet.substring(statusPos + 14, strRet
								.indexOf("\"", statusPos + 14));
					}
					PayModuleLog.logInfo("QiHooPayAlipay", "tradeNo = ",
							tradeNo);
					// Status 9000 counts as success only when the success field reads true,
					// ignoring case; any other value, including the unchanged key text when the
					// field is absent, ends handling here without a callback or tracking.
					if (statusCode.equals("9000")) {
						success = "success=\"";
						statusPos = strRet.indexOf("success=\"");
						if (statusPos > -1)
							success = strRet.substring(statusPos + 9, strRet
									.indexOf("\"", statusPos + 9));
						PayModuleLog.logInfo("QiHooPayAlipay", "success = ",
								success);
						if (!success.equalsIgnoreCase("true"))
							break;
						StatReporter
								.reportEvent(activity, "360sdk_pay_alipay_success");
						if (callback != null)
							callback.onPayResult(PayStatus.SUCCESS, orderId,
									(String) RESULT_MESSAGES.get("9000"));
						PayStats.track(activity, true, "pay_ali_end_succ", true,
								true, null);
						break;
					}
					// 8000 is reported to the callback as ONGOING with the order id, while the
					// stats record it as an ended, failed payment.
					if (statusCode.equals("8000")) {
						if (callback != null)
							callback.onPayResult(PayStatus.ONGOING, orderId,
									(String) RESULT_MESSAGES.get("8000"));
						PayStats.track(activity, true, "pay_ali_end_fail", true,
								false, "错误码:8000");
						break;
					}
					// Every other status is a failure: the memo text, or the search key itself
					// when memo is absent, goes to the stats, but the callback gets the generic
					// retry message.
					statusPos = strRet.indexOf("memo={");
					if (statusPos > -1) {
						failReason = strRet.substring(statusPos + 6, strRet
								.indexOf("};", statusPos + 6));
						PayModuleLog
								.logInfo("QiHooPayAlipay",
										(new StringBuilder())
												.append("支付宝支付接口通知failReason:")
												.append(failReason).toString());
					}
					StatReporter.reportEventWithAttrs(activity, "360sdk_pay_alipay_fail",
							StatReporter.buildAttrs(failReason));
					if (callback != null)
						callback.onPayResult(PayStatus.FAILURE, "",
								ErrorMessages
										.getMessage(com.qihoo.gamecenter.sdk.common.error.ErrorMessages.ErrorKey.retry_for_recharge_order));
					PayStats.track(activity, true, "pay_ali_end_fail", true, false,
							failReason);
					break;
				}
			}

		};
	}

	/**
	 * Static accessors used by the anonymous callback and thread classes to reach handler,
	 * activity and callback.
	 */
	public static Handler getHandler(AlipayPayment alipaypayment) {
		return alipaypayment.handler;
	}

	public Handler handler;

	public static Activity getActivity(AlipayPayment alipaypayment) {
		return alipaypayment.activity;
	}

	public static PayCallback getCallback(AlipayPayment alipaypayment) {
		return alipaypayment.callback;
	}

	public static Map getResultMessages() {
		return RESULT_MESSAGES;
	}

	/**
	 * Stores activity and callback for the later task and handler code, so requestOrder must run
	 * before startAlipay or any result message. The order URL is fetched once and the response is
	 * handled in onResponse.
	 */
	public void requestOrder(Activity activity, String orderUrl,
			PayCallback callback) {
		this.activity = activity;
		this.callback = callback;
		StatLogger.log("jw", (new StringBuilder()).append("orderurl:")
				.append(orderUrl).toString());
		PayStats.track(this.activity, true, "order_ali_start", false, false, null);
		(new StringFetchTask(this.activity, new CancelableCallback() {

			@Override
			public void onResponse(int errCode, String localErrMsg, JsonObject json) {
				StatLogger.log("jw", (new StringBuilder()).append("errcode:")
						.append(errCode).append(",localErrMsg:").append(
								localErrMsg).append(",json:").append(json)
						.toString());
				// A non-zero errCode is a local error, reported as LOCERROR with the local
				// message.
				if (errCode != 0) {
					getCallback(AlipayPayment.this).onPayResult(PayStatus.LOCERROR, "",
							localErrMsg);
					StatReporter.reportEventWithAttrs(getActivity(AlipayPayment.this),
							"360sdk_pay_alipay_fail", StatReporter
									.buildAttrs(localErrMsg));
					PayStats.track(getActivity(AlipayPayment.this), true,
							"order_ali_end_fail", true, false, localErrMsg);
				} else if (json != null) {
					PayModuleLog.logInfo("QiHooPayAlipay", (new StringBuilder())
							.append("json:").append(json.toString()).toString());
					String strJson = json.toString();
					StatLogger.log("jw", (new StringBuilder()).append(
							"get order json:").append(strJson).toString());
					// The response is classified by its raw JSON text: one holding both paydata
					// and a quoted code key is an order to pay; otherwise one holding error_code
					// is checked by its code.
					if (strJson.indexOf("paydata") >= 0
							&& strJson.indexOf("\"code\"") >= 0) {
						String code = json.optString("code");
						String paydata = json.optString("paydata");
						orderId = json.optString("order_id");
						// Only code success with non-empty paydata starts Alipay; otherwise an
						// empty order_id gives ORDER_FAILURE with the order-number message, and a
						// present one gives FAILURE with paydata as the message.
						if ("success".equals(code) && !TextUtils.isEmpty(paydata)) {
							PayModuleLog.logInfo("QiHooPayAlipay",
									"下单成功：准备调用支付宝");
							payData = paydata;
							startAlipay(payData);
							PayStats.track(getActivity(AlipayPayment.this),
									true, "order_ali_end_succ", true, true, null);
						} else {
							PayModuleLog.logInfo("QiHooPayAlipay",
									(new StringBuilder())
											.append("下单失败：orderId=").append(
													orderId).append("，paydata=")
											.append(paydata).toString());
							StatReporter.reportEventWithAttrs(getActivity(AlipayPayment.this),
									"360sdk_pay_alipay_fail", StatReporter
											.buildAttrs(paydata));

							getCallback(AlipayPayment.this)
									.onPayResult(TextUtils.isEmpty(orderId) ? PayStatus.ORDER_FAILURE
											: PayStatus.FAILURE, "", TextUtils
											.isEmpty(orderId) ? ErrorMessages
											.getMessage(com.qihoo.gamecenter.sdk.common.error.ErrorMessages.ErrorKey.order_num_achieve_fail)
											: paydata);
							PayStats.track(getActivity(AlipayPayment.this),
									true, "order_ali_end_fail", true, false,
									"订单信息错误");
						}
					} else if (strJson.indexOf("error_code") >= 0) {
						// Integer.MAX_VALUE as the default keeps a missing or non-numeric
						// error_code from reading as 0.
						int errorCode = json.optInt("error_code",
								0x7fffffff);
						String errorDetail = json.optString("error");
						// Error code 0 with an order id means the order completed without Alipay,
						// so SUCCESS is reported at once.
						if (errorCode == 0) {
							orderId = json.optString("order_id");
							if (!TextUtils.isEmpty(orderId)) {
								PayModuleLog.logInfo("QiHooPayAlipay",
										"下单成功：不必调用支付宝");
								getCallback(AlipayPayment.this).onPayResult(
										PayStatus.SUCCESS, orderId, "");
								PayStats.track(getActivity(AlipayPayment.this),
										true, "order_ali_end_succ", true, true,
										null);
							} else {
								PayModuleLog.logInfo("QiHooPayAlipay",
										(new StringBuilder())
												.append("下单失败：errCode=0，orderId=")
												.append(orderId).append(
														"errMsg：").append(
														errorDetail).toString());
								StatReporter.reportEventWithAttrs(getActivity(AlipayPayment.this),
										"360sdk_pay_alipay_fail", StatReporter
												.buildAttrs((new StringBuilder()).append(
														errorCode).append(":")
														.append(errorDetail)
														.toString()));

								// orderId is empty in this branch, so the status is ORDER_FAILURE
								// with the order-number message.
								getCallback(AlipayPayment.this)
										.onPayResult(TextUtils.isEmpty(orderId) ? PayStatus.ORDER_FAILURE
												: PayStatus.FAILURE,
												"",
												TextUtils
														.isEmpty(orderId) ? ErrorMessages
														.getMessage(com.qihoo.gamecenter.sdk.common.error.ErrorMessages.ErrorKey.order_num_achieve_fail)
														: errorDetail);
								PayStats.track(getActivity(AlipayPayment.this),
										true, "order_ali_end_fail", true, false,
										errorDetail);
							}
						} else {
							PayModuleLog.logInfo("QiHooPayAlipay", "下单失败");
							StatReporter.reportEventWithAttrs(getActivity(AlipayPayment.this),
									"360sdk_pay_alipay_fail", StatReporter
											.buildAttrs((new StringBuilder()).append(
													errorCode).append(":")
													.append(errorDetail)
													.toString()));
							// Known error codes choose the status: 400 and 4009909 give
							// ORDER_FAILURE with the server's error text, the 40102xx pair gives
							// TOKEN_INVALID and the 40099xx group gives QT_INVALID, both with a
							// fixed message; any other code gives ORDER_FAILURE with the error
							// detail.
							if (errorCode == 400 || errorCode == 4009909) {
								getCallback(AlipayPayment.this)
										.onPayResult(PayStatus.ORDER_FAILURE, "",
												json.optString("error"));
								PayStats.track(getActivity(AlipayPayment.this),
										true, "order_ali_end_fail", true, false,
										json.optString("error"));
							} else if (errorCode == 4010201
									|| errorCode == 4010202) {
								getCallback(AlipayPayment.this).onPayResult(
										PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
								PayStats.track(getActivity(AlipayPayment.this),
										true, "order_ali_end_fail", true, false,
										"登录失效");
							} else if (errorCode == 4009911
									|| errorCode == 4009912
									|| errorCode == 4009914
									|| errorCode == 4009913) {
								getCallback(AlipayPayment.this).onPayResult(
										PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
								PayStats.track(getActivity(AlipayPayment.this),
										true, "order_ali_end_fail", true, false,
										"登录失效");
							} else {
								getCallback(AlipayPayment.this).onPayResult(
										PayStatus.ORDER_FAILURE, "", errorDetail);
								PayStats.track(getActivity(AlipayPayment.this),
										true, "order_ali_end_fail", true, false,
										errorDetail);
							}
						}
					}
				} else {
					// A null JSON with errCode 0 is reported as ORDER_FAILURE.
					getCallback(AlipayPayment.this).onPayResult(
							PayStatus.ORDER_FAILURE, "", "下单失败");
					PayStats.track(getActivity(AlipayPayment.this), true,
							"order_ali_end_fail", true, false, "未知错误");

				}
			}

		})).execute(new String[] { orderUrl });
	}

	public void startAlipay(final String payInfo) {
		// The start event is tracked before the paying check, so it is recorded even for a call
		// that is then ignored.
		PayStats.track(activity, true, "pay_ali_start", false, false, null);
		if (paying) {
			return;
		}
		PayModuleLog.logInfo("QiHooPayAlipay",
				"支付宝支付接口支付接口调用runAliPayTask");
		paying = true;
		// PayTask.pay blocks until Alipay finishes, so it runs on a new thread, and its result
		// goes back to handler as message 2 to be parsed on the handler's thread.
		new Thread() {

			public void run() {
				getHandler(AlipayPayment.this).sendEmptyMessageDelayed(
						1, 1000L);
				PayTask payTask = new PayTask(getActivity(AlipayPayment.this));
				String strRet = payTask.pay(payInfo, true);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = strRet;
				getHandler(AlipayPayment.this).sendMessage(msg);
			}

		}.start();
	}

	static {
		// Filled once when the class loads, before any instance can read it.
		Map map = RESULT_MESSAGES = new HashMap();
		map.put("9000", "\u652F\u4ED8\u6210\u529F");
		map.put("8000", "\u652F\u4ED8\u7ED3\u679C\u786E\u8BA4\u4E2D");
		map.put("4000", "\u7CFB\u7EDF\u5F02\u5E38");
		map.put("4001", "\u6570\u636E\u683C\u5F0F\u4E0D\u6B63\u786E");
		map.put("6001", "\u7528\u6237\u4E2D\u9014\u53D6\u6D88\u652F\u4ED8\u64CD\u4F5C");

	}
}
