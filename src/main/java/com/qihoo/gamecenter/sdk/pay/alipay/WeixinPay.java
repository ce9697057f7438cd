/*
 * Starts a Weixin payment: it checks that the package com.tencent.mm is installed, shows a
 * progress component, and runs a StringFetchTask with the given order id. The task's callback
 * reads the returned JSON and either reports a result through PayCallback or hands the "paydata"
 * string to payWithOrderInfo. payWithOrderInfo picks a route from "channel_type": HPlugin.pay
 * through payWithHeepay, or a web page through openWebPayPage after storing a wap flag and the
 * order id. startPay sets activity and callback and the callback sets orderId, so payWithOrderInfo
 * expects startPay to have run first.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import app.json.JsonException;
import app.json.JsonObject;

import com.heepay.plugin.api.HPlugin;
import com.qihoo.gamecenter.sdk.common.PayStat;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.res.StringRes;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.hook.HookLog;
import com.qihoo.gamecenter.sdk.login.plugin.LoginSource;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.callback.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.component.PayComponentManager;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

public class WeixinPay {

	public Activity activity;
	public PayCallback callback;
	public String payData;

	public boolean inProgress = false;
	public String orderId = null;

	/**
	 * 是否安装某应用
	 *
	 * @param context
	 *            Context
	 * @param packageName
	 *            String
	 * @return boolean
	 */
	private boolean isPackageInstalled(Context context, String packageName) {
		// getPackageInfo throws NameNotFoundException for an absent package, which leaves
		// installed at false; any other outcome counts as installed.
		PackageManager manager = context.getPackageManager();
		boolean installed = false;
		try {
			manager.getPackageInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}

	public void startPay(Activity activity, String orderid,
			PayCallback callback) {
		this.activity = activity;
		this.callback = callback;

		// When the package is missing, the callback fires at once with FAILURE; no progress view
		// is shown and no task is started.
		if (!this.isPackageInstalled(this.activity, "com.tencent.mm")) {
			// 未安装微信
			this.callback.onPayResult(
					PayResultCode.FAILURE, "", "未安装微信客户端");

			return;
		}

		HookLog.log("jw", "orderurl:"+orderid);

		PayStat.record(activity, true, "order_weixin_start", false, false, null);
		// The progress view shown here is dismissed as the first step of onComplete, so it is
		// hidden on every completion path.
		PayComponentManager.INSTANCE.show(activity,
				StringRes.getString(StringRes.StringKey.pay_on_going));

		// 获取订单号
		StringFetchTask task = new StringFetchTask(activity,
				new CancelableCallback() {

					@Override
					public void onComplete(final int errCode,
										   final String errMsg, final JsonObject data) {
						PayComponentManager.INSTANCE.dismiss();

						HookLog.log("jw", "json:"+data);
						// There are three outcomes at this level: a non-zero errCode reports
						// LOCERROR with the task's message, null data reports ORDER_FAILURE, and
						// otherwise the JSON text picks the branch.
						if (errCode != 0) {
							// 获取订单号失败
							WeixinPay.this.callback.onPayResult(
									PayResultCode.LOCERROR, "",
									errMsg);
							StatReporter.report(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatReporter.errorParam(errMsg));
							PayStat.record(WeixinPay.this.activity, true,
									"order_weixin_end_fail", true, false, errMsg);
						} else {
							if (data == null) {
								// 获取订单号失败
								PayModuleLog.logInfo("QiHooPayWeixin",
										"下单失败");
								StatReporter.report(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatReporter.errorParam(""));
								WeixinPay.this.callback.onPayResult(
										PayResultCode.ORDER_FAILURE, "", "");
								PayStat.record(WeixinPay.this.activity, true,
										"order_weixin_end_fail", true, false, "未知错误");
								return;
							}
							PayModuleLog.logInfo("QiHooPayWeixin",
									"下单请求结果："+data.toString());

							String str = data.toString();
							// The key test runs on the serialized text, so "paydata" or a quoted
							// "code" appearing anywhere, even inside a value, selects this branch. When
							// both appear, "error_code" is never looked at.
							if(str.indexOf("paydata") >= 0 &&  str.indexOf("\"code\"")>= 0) {

								String code = data.optString("code");
								String paydataStr = data.optString("paydata");
								orderId = data.optString("order_id");
								// Only a code of exactly "S" with a non-empty paydata starts
								// payment; for example, code "F" or an empty paydata goes to the
								// failure branch even though orderId has already been stored.
								if ("S".equals(code) && !TextUtils.isEmpty(paydataStr)) {
									PayModuleLog.logInfo("QiHooPayWeixin",
											"下单成功：准备调用微信支付");
									payData = paydataStr;

									// The start-success stat is recorded after payWithOrderInfo
									// returns, so it marks the hand-off and not a finished
									// payment.
									payWithOrderInfo(payData);
									PayStat.record(WeixinPay.this.activity, true,
											"order_weixin_end_succ", true, true, null);
								} else {
									PayModuleLog.logInfo("QiHooPayWeixin",
											"下单失败：orderId="+orderId+"，paydata="+paydataStr);
									StatReporter.report(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatReporter.errorParam(paydataStr));
									// An empty order_id yields ORDER_FAILURE with the order-number
									// resource text; a present order_id yields FAILURE with the
									// paydata text as the message.
									WeixinPay.this.callback.onPayResult(
											TextUtils.isEmpty(orderId)?PayResultCode.ORDER_FAILURE:PayResultCode.FAILURE,
											"",
											TextUtils.isEmpty(orderId)?StringRes.getString(StringRes.StringKey.order_num_achieve_fail):paydataStr);
									PayStat.record(WeixinPay.this.activity, true,
											"order_weixin_end_fail", true, false, "订单格式有错");
								}
							} else if (str.indexOf("error_code") >= 0) {
								// 判断是否返回错误信息
								int errorCode = data.optInt("error_code",
										Integer.MAX_VALUE);
								String errMsg1 = data.optString("error");
								// optInt falls back to Integer.MAX_VALUE when error_code is
								// missing or not numeric, so only an explicit 0 reaches this
								// success path.
								if (errorCode == 0) {

									orderId = data.optString("order_id");
									// 获取订单信息成功

									if (!TextUtils.isEmpty(orderId)) {
										//直接返回成功
										PayModuleLog.logInfo("QiHooPayWeixin",
												"下单成功：不必调用");
										// With error_code 0 and an order id, SUCCESS is reported
										// directly with that id and payWithOrderInfo is not
										// called.
										WeixinPay.this.callback.onPayResult(
												PayResultCode.SUCCESS,
												orderId, "");
										PayStat.record(WeixinPay.this.activity, true,
												"order_weixin_end_succ", true, true, null);
									} else {
										// 获取订单号失败
										PayModuleLog.logInfo("QiHooPayWeixin",
												"下单失败：errCode=0，orderId="+orderId+"errMsg："+errMsg1);
										StatReporter.report(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatReporter.errorParam(errorCode+":"+errMsg1));
										// This branch is reached only with an empty orderId, so
										// both conditions choose ORDER_FAILURE and the
										// order-number resource text.
										WeixinPay.this.callback.onPayResult(
												TextUtils.isEmpty(orderId)?PayResultCode.ORDER_FAILURE:PayResultCode.FAILURE,
												"",
												TextUtils.isEmpty(orderId)?StringRes.getString(StringRes.StringKey.order_num_achieve_fail):errMsg1);
										PayStat.record(WeixinPay.this.activity, true,
												"order_weixin_end_fail", true, false, errMsg1);
									}

								} else {

									PayModuleLog.logInfo("QiHooPayWeixin",
											"下单失败");
									StatReporter.report(WeixinPay.this.activity, "360sdk_pay_wxpay_fail", StatReporter.errorParam(errorCode+":"+errMsg1));
									// 400 and 4009909 report ORDER_FAILURE with the server's
									// "error" text, 4010201 and 4010202 report TOKEN_INVALID,
									// 4009911 to 4009914 report QT_INVALID, and any other code
									// reports ORDER_FAILURE with errMsg1.
									switch (errorCode) {
										case 400:
											WeixinPay.this.callback.onPayResult(
													PayResultCode.ORDER_FAILURE,
													"", data.optString("error"));
											PayStat.record(WeixinPay.this.activity, true,
													"order_weixin_end_fail", true, false, data.optString("error"));
											break;
										case 4009909:
											WeixinPay.this.callback.onPayResult(
													PayResultCode.ORDER_FAILURE,
													"", data.optString("error"));
											PayStat.record(WeixinPay.this.activity, true,
													"order_weixin_end_fail", true, false, data.optString("error"));
											break;
										case 4010201:
										case 4010202:
											WeixinPay.this.callback.onPayResult(
													PayResultCode.TOKEN_INVALID,
													"", "登录已失效,请重新登录");
											PayStat.record(WeixinPay.this.activity, true,
													"order_weixin_end_fail", true, false, "登录失效");
											break;
										case 4009911:
										case 4009912:
										case 4009914:
										case 4009913:
											WeixinPay.this.callback.onPayResult(
													PayResultCode.QT_INVALID,
													"", "登录已失效,请重新登录");
											PayStat.record(WeixinPay.this.activity, true,
													"order_weixin_end_fail", true, false, "登录失效");
											break;
										default:
											WeixinPay.this.callback.onPayResult(
													PayResultCode.ORDER_FAILURE,
													"", errMsg1);
											PayStat.record(WeixinPay.this.activity, true,
													"order_weixin_end_fail", true, false, errMsg1);
											break;
									}
								}
							}
						}
					}
				});

		// The order id is the task's only argument; the outcome arrives through onComplete above.
		task.execute(orderid);
	}

	// 调用支付接口

	public void payWithOrderInfo(String orderInfo) {
		PayModuleLog.logInfo("QiHooPayWeixin", "调用微信支付接口+orderInfo:" + orderInfo);
		PayStat.record(activity, true,
				"pay_weixin_start", false, false, null);
		// The fields start as empty strings so a JsonException still leaves usable values; for
		// example, unparseable orderInfo gives an empty channelType, takes the final else branch,
		// and opens nothing because url is empty.
		String bankTradeCode = "";
		String innerTradeCode="";
		String url = "";
		String agentId = "";
		String channelType="";
		try {
			JsonObject json = new JsonObject(orderInfo);
			bankTradeCode = json.optString("bank_trade_code");
			innerTradeCode = json.optString("inner_trade_code");
			channelType = json.optString("channel_type");
			url = json.optString("url");
			agentId = json.optString("angent_id");
			json.optString("now_params");
		} catch (JsonException e) {
			PayModuleLog.logError("QiHooPayWeixin", e.toString());
		}

		if( !TextUtils.isEmpty(channelType)) {
			if (channelType.equals("HEEPAY_WEIXIN")) {
				// An empty agent id is replaced by the literal given here before payWithHeepay
				// builds its info string.
				payWithHeepay(bankTradeCode, innerTradeCode, TextUtils.isEmpty(agentId) ? "YOUR_HEEPAY_AGENT_ID" : agentId);
				// The order id is copied into APayContainer only after HPlugin.pay has been
				// called.
				APayContainer.heepayOrderId = orderId;
			} else if (channelType.equals("HEEPAY_WEIXIN_WAP")) {

				// The four wap channel types and an empty channel type all do the same thing: set
				// the "weixin_wap_pay" preference, copy orderId into APayContainer.wapPayOrderId,
				// and open url if it is non-empty. A non-empty channel type that matches none of
				// the names does nothing.
				SharedPrefsUtil.putBoolean(activity, "weixin_wap_pay", true);
				APayContainer.wapPayOrderId = orderId; // 保存orderId
				if(!TextUtils.isEmpty(url)) {
					// The landscape flag comes from the activity's current configuration, so the
					// page opens in the orientation the caller had at that moment.
					openWebPayPage(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, url);
				}
			}else if (channelType.equals("IPAY_WEIXIN_WAP")) {

				SharedPrefsUtil.putBoolean(activity, "weixin_wap_pay", true);
				APayContainer.wapPayOrderId = orderId; // 保存orderId
				if(!TextUtils.isEmpty(url)) {
					openWebPayPage(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, url);
				}
			}else if (channelType.equals("CIB_WEIXIN_WAP")) {

				SharedPrefsUtil.putBoolean(activity, "weixin_wap_pay", true);
				APayContainer.wapPayOrderId = orderId; // 保存orderId
				if(!TextUtils.isEmpty(url)) {
					openWebPayPage(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, url);
				}
			}else if (channelType.equals("FAC_WEIXIN_WAP")) {

				SharedPrefsUtil.putBoolean(activity, "weixin_wap_pay", true);
				APayContainer.wapPayOrderId = orderId; // 保存orderId
				if(!TextUtils.isEmpty(url)) {
					openWebPayPage(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, url);
				}
			}
		}else {
			SharedPrefsUtil.putBoolean(activity, "weixin_wap_pay", true);
			APayContainer.wapPayOrderId = orderId; // 保存orderId
			if(!TextUtils.isEmpty(url)) {
				openWebPayPage(activity, activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, url);
			}
		}
	}

	// 微信wap支付
	public static void openWebPayPage(Activity mainActivity, boolean isLandscape, String url) {

		// The keyboard is hidden before the network check, so it is hidden even when only the
		// toast is shown.
		LoginModuleUtils.hideKeyboardForActivity(mainActivity);
		if (LoginModuleUtils.isNetworkConnected(mainActivity)) {
			try {
				// The activity class is looked up by name; if it cannot be loaded, the exception
				// is caught below and only logged, and no page opens.
				Class<?> clazz = Class
						.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				if (clazz != null) {
					Intent intent = new Intent();
					intent.putExtra("function_code", 263);
					intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "微信支付");
					intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
					intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
					intent.putExtra("screen_orientation", isLandscape);
					intent.putExtra("is_in_sdk_call", true);
					// setClassName pairs the host activity's own package name with the looked-up
					// class, so the target must belong to the same application.
					intent.setClassName(mainActivity.getPackageName(), clazz.getName());
					mainActivity.startActivity(intent);
				}
			} catch (Exception exception) {
				Logger.logError("QiHooPayWeixin", "", exception);
			}
		} else {
			// Without a network connection, no intent is sent and the user sees only a bottom
			// toast.
			ToastUtil.showBottomToast(mainActivity,
					LoginSource.getMessage(LoginSource.Reason.network_not_connected));
		}
	}

	private void payWithHeepay(String tocken_id, String agent_bill_id,
			String agentId) {

		// The fields are joined with commas in the order first argument, agent id, second
		// argument, then 30; for example, ("t1", "b2", "a3") gives "t1,a3,b2,30".
		String info = tocken_id + "," + agentId + "," + agent_bill_id + ","
				+ 30;
		HPlugin.pay(activity, info);
	}

}
