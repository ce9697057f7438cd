/*
 * Drives one payment for the pay activity. startPay sets bank_code on the intent and branches on
 * it. Some channels order directly with a signed URL; coin pay, phone cards and bank cards first
 * collect input through numeric dialogs. Every channel ends in onResult. There, a success or
 * pending order with an id is checked once by queryStatus. A lost login relaunches the activity,
 * and other failures only show a toast. finishPay hands the caller one JSON result and closes the
 * activity, once per instance.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ChannelUtil;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayApi;
import com.qihoo.gamecenter.sdk.pay.PayExplainItem;
import com.qihoo.gamecenter.sdk.pay.PayResult;
import com.qihoo.gamecenter.sdk.pay.PayStateManager;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayPayment;
import com.qihoo.gamecenter.sdk.pay.alipay.WeixinPay;
import com.qihoo.gamecenter.sdk.pay.callback.PayStatus;
import com.qihoo.gamecenter.sdk.pay.card.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.component.PayComponentManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.order.AliPayDaikouHandler;
import com.qihoo.gamecenter.sdk.pay.order.QcoinPayHandler;
import com.qihoo.gamecenter.sdk.pay.password.MobilePwdVerifier;
import com.qihoo.gamecenter.sdk.pay.password.PayPasswordSetter;
import com.qihoo.gamecenter.sdk.pay.paytype.PayCallback;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.pay.paytype.PayUtils;
import com.qihoo.gamecenter.sdk.pay.task.CheckCardNumTask;
import com.qihoo.gamecenter.sdk.pay.task.ConfirmPayTask;
import com.qihoo.gamecenter.sdk.pay.task.CreditCardPayTask;
import com.qihoo.gamecenter.sdk.pay.task.MobileCardPayTask;
import com.qihoo.gamecenter.sdk.pay.task.PayStatusTask;
import com.qihoo.gamecenter.sdk.pay.task.VerifyCodeTask;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Runs the chosen pay channel for the pay center and turns what the channel reports into the
 * caller's result: a paid or pending order is checked with the pay server, a lost login relaunches
 * the pay activity with the action code, other failures are shown and the user may choose again.
 * Channels that leave the app (WeChat plugin, WAP page, withholding sign) are checked when the
 * user comes back.
 */
public class APayContainer implements PayApi.PayCallback {
	/** 微信插件支付中的订单 */
	public static String heepayOrderId;
	/** 微信WAP支付中的订单 */
	public static String wapPayOrderId;
	/**
	 * Used both to build signed order URLs and as the endpoint given to the withholding handler.
	 */
	public static final String ORDER_URL = "https://paycenter.example/internal/mobile_pay.json";
	/** 360币支付界面的请求码 */
	public static final int REQUEST_QCOIN = 2;

	public interface ResultCallback {
		void onResult(ArrayList coupons);
	}

	public Activity activity;
	public Intent intent;
	/**
	 * Only read and written through isSigning and setSigning.
	 */
	public boolean signing;
	public String signOrderId;
	/**
	 * Set by the first finishPay, so later results are dropped.
	 */
	public boolean finished;

	public APayContainer(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	/** The order request for a bank code, signed with the app secret */
	public String buildOrderUrl(String bankCode) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("access_token", intent.getStringExtra("access_token"));
		params.put("amount", intent.getStringExtra("pay_amount"));
		params.put("app_key", DeviceUtil.getAppKey(activity));
		params.put("app_order_id", intent.getStringExtra("app_order_id"));
		params.put("app_uid", intent.getStringExtra("app_user_id"));
		params.put("app_uname", intent.getStringExtra("app_user_name"));
		params.put("bank_code", bankCode);
		params.put("notify_uri", intent.getStringExtra("notify_uri"));
		params.put("product_id", intent.getStringExtra("product_id"));
		params.put("product_name", intent.getStringExtra("product_name"));
		params.put("user_id", intent.getStringExtra("qihoo_user_id"));
		params.put("platform_id", "2");
		params.put("pay_mode", "21");
		params.put("sign_type", "md5");
		params.put("src", DeviceUtil.getSrc(activity));
		params.put("channel", ChannelUtil.getChannel(activity));
		if (!TextUtils.isEmpty(intent.getStringExtra("coupon_id"))) {
			params.put("coupon_code", intent.getStringExtra("coupon_id"));
			params.put("coupon_amount", intent.getStringExtra("coupon_amount"));
		}
		return ORDER_URL + "?" + DeviceUtil.signAndBuildQuery(params, DeviceUtil.getAppSecret(activity));
	}

	public void startPay(PayExplainItem type) {
		String code = type.getCode();
		// Kept on the intent so onResult can later recognise coin pay.
		intent.putExtra("bank_code", code);
		// Clears any order id from an earlier attempt.
		PayStateManager.INSTANCE.start(null);
		// Codes are matched case-blind. A code with no branch only shows a toast, and no result
		// reaches the caller.
		if ("MOBILE_WEIXIN".equalsIgnoreCase(code)) {
			new WeixinPay().startPay(activity, buildOrderUrl(code), this);
		} else if ("zfb".equalsIgnoreCase(code)) {
			new AlipayPayment().requestOrder(activity, buildOrderUrl(code), this);
		} else if ("ZFB_DAIKOU".equalsIgnoreCase(code)) {
			PayComponentManager.INSTANCE.show(activity, "正在下单...");
			// The progress dialog is closed by onOrderResponse or onResult when the handler
			// reports back.
			new AliPayDaikouHandler(this, activity, intent, this, false, ORDER_URL).startPay();
		} else if ("360bi".equalsIgnoreCase(code)) {
			startCoinPay();
		} else if ("MOBILE_CARD".equalsIgnoreCase(code)) {
			startMobileCardPay();
		} else if ("BANK_QUICKPAY".equalsIgnoreCase(code)) {
			startBankCardPay();
		} else {
			ToastUtil.show(activity, "暂不支持该支付方式");
		}
	}

	/** Coin pay; with the mobile pay password on, the password is checked first */
	private void startCoinPay() {
		// Any value other than 1 skips the password step.
		if (SharedPrefsUtil.getInt(activity, "pay_pwd_switch") != 1) {
			PayComponentManager.INSTANCE.show(activity, "正在下单...");
			new QcoinPayHandler(activity, intent, this).startPay();
			return;
		}
		input("请输入支付密码", new String[] { "支付密码" }, new InputCallback() {
			@Override
			public void onInput(String[] values) {
				// The verifier reads the typed password from the intent.
				intent.putExtra("pay_pwd", values[0]);
				new MobilePwdVerifier(activity).verifyMobilePwd(intent, new PayResult.Callback() {
					@Override
					public void onStart() {
						PayComponentManager.INSTANCE.show(activity, "正在验证...");
					}

					@Override
					public void onResult(int code, String orderId, String message) {
						PayComponentManager.INSTANCE.dismiss();
						if (code == PayResult.Code.VERIFY_MOBILE_PAY_PWD_SUCCESS) {
							// On success the message carries a token. It is stored as pay_token,
							// the extra QcoinMobilePayOrderTask sends as yaphonepwd_token.
							intent.putExtra("pay_token", message);
							new QcoinPayHandler(activity, intent, APayContainer.this).startPay();
						} else if (code == PayResult.Code.QT_INVALID) {
							// Both constants are 4009911, so the relaunch carries the same action
							// code.
							relogin(PayStatus.QT_INVALID);
						} else if (code == PayResult.Code.NO_MOBILE_PAY_PWD) {
							setPayPassword();
						} else {
							// A wrong, locked or local-error result only shows a toast; the user
							// can start again.
							ToastUtil.show(activity, message);
						}
					}
				});
			}
		});
	}

	/** No mobile pay password yet: the coin library sets one, then coin pay starts again */
	private void setPayPassword() {
		PayPasswordSetter setter = new PayPasswordSetter(activity);
		setter.setCallback(new PayCallback() {
			@Override
			public void onDone(int resultCode, View view, Object... args) {
				// Checks the setter's outcome through PayConfig. If it is 1, the coin flow runs
				// again from its first check.
				if (PayConfig.hasMobilePwd == 1) {
					startCoinPay();
				} else {
					ToastUtil.show(activity, "未设置支付密码");
				}
			}
		});
		setter.setPayPassword(true);
	}

	/** Prepaid phone card: number and password, the order is then checked with the pay server */
	private void startMobileCardPay() {
		input("充值卡支付", new String[] { "卡号", "密码" }, new InputCallback() {
			@Override
			public void onInput(String[] values) {
				PayComponentManager.INSTANCE.show(activity, "正在下单...");
				new MobileCardPayTask(activity, new BaseHttpTask.Callback<MobileCardPayTask.CardPayResult>() {
					@Override
					public void onResult(int code, String msg, MobileCardPayTask.CardPayResult result) {
						PayComponentManager.INSTANCE.dismiss();
						// A successful card order counts as pending, so queryStatus decides the
						// outcome. A result without an order id finishes as pending.
						if (code == 0 && result != null && result.isSuccess()) {
							APayContainer.this.onResult(PayStatus.ONGOING, result.getOrderId(), "");
						} else {
							// Prefers the server's display message and falls back to the request
							// message.
							APayContainer.this.onResult(PayStatus.ORDER_FAILURE, "",
									result != null ? result.getDisplayMessage() : msg);
						}
					}
				}, intent).execute(values[0], values[1], intent.getStringExtra("pay_amount"));
			}
		});
	}

	/** Bank card quick pay: card check, order, SMS code, confirm */
	private void startBankCardPay() {
		input("银行卡支付", new String[] { "卡号", "手机号" }, new InputCallback() {
			@Override
			public void onInput(final String[] values) {
				// The bank card steps run as a chain: card check, then order, then SMS code, then
				// confirm. Each step opens its own progress dialog.
				PayComponentManager.INSTANCE.show(activity, "正在查询银行卡...");
				new CheckCardNumTask(activity, new BaseHttpTask.Callback<CheckCardNumTask.CheckCardNumResult>() {
					@Override
					public void onResult(int code, String msg, CheckCardNumTask.CheckCardNumResult result) {
						PayComponentManager.INSTANCE.dismiss();
						if (code != 0 || result == null || !result.isSuccess()) {
							APayContainer.this.onResult(PayStatus.ORDER_FAILURE, "",
									result != null ? result.getErrorMessage() : msg);
							return;
						}
						// values[1] is the phone number from the second field.
						orderBankCard(result.getBankCard(), values[1]);
					}
				}).execute(CookieStore.getQid(), intent.getStringExtra("access_token"), values[0]);
			}
		});
	}

	private void orderBankCard(BankCardInfo card, final String phone) {
		PayComponentManager.INSTANCE.show(activity, "正在下单...");
		new CreditCardPayTask(activity, false, new BaseHttpTask.Callback<CreditCardPayTask.OrderResult>() {
			@Override
			public void onResult(int code, String msg, CreditCardPayTask.OrderResult order) {
				PayComponentManager.INSTANCE.dismiss();
				if (code != 0 || order == null || !order.isSuccess()) {
					APayContainer.this.onResult(PayStatus.ORDER_FAILURE, "", order != null ? order.getError() : msg);
					return;
				}
				confirmBankCard(order.getOrderId(), phone);
			}
		}, intent).execute(card.getCardNumber(), card.getCardLastNo(), card.getBankName(), card.getCardType(),
				card.getBankType(), intent.getStringExtra("pay_amount"), card.getChannelType(), phone,
				card.getBindId(), card.getSubBankCode(), null, null, null, intent.getStringExtra("coupon_id"),
				intent.getStringExtra("coupon_amount"), intent.getStringExtra("qihoo_amount"),
				intent.getStringExtra("pay_token"));
	}

	private void confirmBankCard(final String orderId, String phone) {
		// The SMS request has no callback, so the code dialog opens without waiting for it.
		new VerifyCodeTask(activity, intent, null).execute(orderId, phone);
		input("请输入短信验证码", new String[] { "验证码" }, new InputCallback() {
			@Override
			public void onInput(String[] values) {
				PayComponentManager.INSTANCE.show(activity, "正在支付...");
				new ConfirmPayTask(activity, intent, new BaseHttpTask.Callback<ConfirmPayTask.ConfirmPayResult>() {
					@Override
					public void onResult(int code, String msg, ConfirmPayTask.ConfirmPayResult result) {
						PayComponentManager.INSTANCE.dismiss();
						if (code == 0 && result != null && result.isSuccess()) {
							APayContainer.this.onResult(PayStatus.ONGOING, orderId, "");
						} else {
							// Reported as FAILURE with no order id, which lands in onResult's
							// default toast branch.
							APayContainer.this.onResult(PayStatus.FAILURE, "", result != null ? result.getErrorMessage() : msg);
						}
					}
				}).execute(orderId, values[0], null);
			}
		});
	}

	public interface InputCallback {
		void onInput(String[] values);
	}

	/** A dialog with one field per hint and a confirm button */
	public PayDialog input(String title, String[] hints, final InputCallback callback) {
		final PayDialog dialog = new PayDialog(activity);
		dialog.setTitle(title);
		LinearLayout fields = new LinearLayout(activity);
		fields.setOrientation(LinearLayout.VERTICAL);
		final EditText[] edits = new EditText[hints.length];
		for (int i = 0; i < hints.length; i++) {
			edits[i] = new EditText(activity);
			edits[i].setHint(hints[i]);
			edits[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			fields.addView(edits[i]);
		}
		dialog.setContentView(fields);
		dialog.setLeftButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, 0xC0000038, 0xC0000039);
		dialog.setRightButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] values = new String[edits.length];
				for (int i = 0; i < edits.length; i++) {
					values[i] = edits[i].getText().toString().trim();
					if (values[i].length() == 0) {
						ToastUtil.show(activity, "请输入" + edits[i].getHint());
						return;
					}
				}
				dialog.dismiss();
				callback.onInput(values);
			}
		}, 0xC000006B, 0xC000006D);
		dialog.show();
		return dialog;
	}

	@Override
	public void onOrderResponse(boolean done, String message) {
		// Closes the progress whether or not the order request succeeded.
		PayComponentManager.INSTANCE.dismiss();
	}

	@Override
	public void onResult(int status, String orderId, String message) {
		PayModuleLog.logInfo("APayContainer", "status=", status, " orderId=", orderId);
		PayComponentManager.INSTANCE.dismiss();
		// Worked case: ONGOING with an empty order id calls finishPay(-2, message). An empty
		// message then becomes "支付处理中".
		switch (status) {
			case PayStatus.SUCCESS:
			case PayStatus.ONGOING:
				if (TextUtils.isEmpty(orderId)) {
					finishPay(status == PayStatus.SUCCESS ? 0 : -2, message);
				} else if (status == PayStatus.ONGOING && "360bi".equalsIgnoreCase(intent.getStringExtra("bank_code"))) {
					// the coin pay screen was opened; its result comes in onActivityResult
					PayStateManager.INSTANCE.start(orderId);
				} else {
					queryStatus(orderId);
				}
				break;
			// Both login-loss codes go through relogin, which does not finish the activity.
			case PayStatus.TOKEN_INVALID:
			case PayStatus.QT_INVALID:
				relogin(status);
				break;
			default:
				// FAILURE, LOCERROR, ORDER_FAILURE and any unknown status clear the order. The
				// activity stays open so the user can choose again.
				PayStateManager.INSTANCE.reset();
				ToastUtil.show(activity, TextUtils.isEmpty(message) ? "支付失败" : message);
				break;
		}
	}

	@Override
	public void onSignStarted(String orderId, boolean started, String message) {
		// The id is kept whatever started says, and onSignResume queries it.
		signOrderId = orderId;
	}

	public boolean isSigning() {
		return signing;
	}

	public void setSigning(boolean signing) {
		this.signing = signing;
	}

	/** Back from the withholding sign page */
	public void onSignResume() {
		if (!TextUtils.isEmpty(signOrderId)) {
			queryStatus(signOrderId);
		}
	}

	/** Back in the pay activity: an order that left the app for WeChat is checked */
	public void onReturn() {
		// The plugin order wins over the WAP one. Both are cleared and the flag is reset, so a
		// second return queries nothing.
		String orderId = heepayOrderId != null ? heepayOrderId : wapPayOrderId;
		heepayOrderId = null;
		wapPayOrderId = null;
		SharedPrefsUtil.putBoolean(activity, "weixin_wap_pay", false);
		if (!TextUtils.isEmpty(orderId)) {
			queryStatus(orderId);
		}
	}

	/** The coin pay screen is closed */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the coin screen's request code triggers a query, and only when onResult recorded an
		// order id.
		if (requestCode == REQUEST_QCOIN && !TextUtils.isEmpty(PayStateManager.INSTANCE.orderId)) {
			queryStatus(PayStateManager.INSTANCE.orderId);
		}
	}

	/** Asks the pay server once, as the last query, whether the order is paid */
	public void queryStatus(final String orderId) {
		// A failed request or an error code finishes as pending (-2). Status 0 finishes as paid,
		// 11 as pending, and any other status as failed (1). An empty status text falls back to
		// the default text in PayUtils.buildResult.
		PayStateManager.INSTANCE.start(orderId);
		PayComponentManager.INSTANCE.show(activity, "正在查询支付结果...");
		new PayStatusTask(activity, new BaseHttpTask.Callback<PayStatusTask.PayStatusResult>() {
			@Override
			public void onResult(int code, String msg, PayStatusTask.PayStatusResult result) {
				PayComponentManager.INSTANCE.dismiss();
				if (code != 0 || result == null || result.getErrorCode() != 0) {
					finishPay(-2, msg);
				} else if (result.getStatusCode() == 0) {
					finishPay(0, result.getStatusText());
				} else if (result.getStatusCode() == 11) {
					finishPay(-2, result.getStatusText());
				} else {
					finishPay(1, result.getStatusText());
				}
			}
		}).setIntent(intent).execute(intent.getStringExtra("qihoo_user_id"), orderId, "1");
	}

	/** The pay activity ends with this result for the caller */
	public void finishPay(int code, String message) {
		// Guards against a second result, for example from both onReturn and onActivityResult.
		if (finished) {
			return;
		}
		finished = true;
		// The activity must implement ActivityControlHost, or the cast below throws
		// ClassCastException.
		DispatcherPay.finishPayment();
		((ActivityControlHost) activity).execCallback(PayUtils.buildResult(code, TextUtils.isEmpty(message) ? null : message));
		activity.finish();
	}

	/** A lost login: the pay activity is relaunched with the action code, as the coin tasks do */
	public void relogin(int code) {
		// FLAG_ACTIVITY_SINGLE_TOP lets an instance already on top take the intent instead of a
		// new one being created. finished is not set here.
		PayStateManager.INSTANCE.reset();
		Intent relaunch = new Intent();
		relaunch.putExtra("action_code", code);
		relaunch.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		relaunch.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		activity.startActivity(relaunch);
	}
}
