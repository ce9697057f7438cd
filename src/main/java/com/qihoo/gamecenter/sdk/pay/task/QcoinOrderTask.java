/*
 * Starts a Qcoin order through QcoinUtil and waits for its outcome on a broadcast.
 * startCreateOrder reads two cookies from CookieStore and registers a receiver for an action
 * prefixed with the package name. It then passes the order details and that action to
 * createOrderProcess. The receiver either opens ContainerActivity for PC error code "1008" or
 * turns a nonzero create_order_state into a key code for the PayCallback. Either way it then
 * unregisters itself. setResultCallback must be called before the broadcast arrives, or the result
 * is dropped.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayCallback;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.zentero.qcoinpay.QcoinUtil;

public class QcoinOrderTask {

	private Intent intent;//意图
	private Activity activity;//上下文
	private String pcCookie;
	private String ucCookie;
	private ResultReceiver resultReceiver;
	private PayCallback resultCallback;//支付结果回调

	
	/**
	 * 构造
	 */
	public QcoinOrderTask(Context context, Intent intent) {
		// The constructor casts the context, so callers must pass an Activity; it is used later to
		// register receivers and start activities.
		activity = (Activity) context;
		this.intent = intent;
		// The resource path is built from the SDK version code and is set each time a task is
		// constructed.
		QcoinUtil.setResFullPath("360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_" + "7" + ".dat");
	}

	/**
	 * 开始创建订单
	 */
	public void startCreateOrder() {
		String[] cookies = CookieStore.getQtCookies();
		if (cookies == null) {
			PayModuleLog.logInfo("GetRechargeQcoinOrderTask","qtCookies is null");
			ToastUtil.showBottomToast(activity, "信息获取失败");
			return;
		}

		// Each cookie is passed on without its first two characters; an empty entry leaves the
		// field null, and that null is what createOrderProcess receives.
		if (!TextUtils.isEmpty(cookies[0])) {
			pcCookie = cookies[0].substring(2);
		}
		if (!TextUtils.isEmpty(cookies[1])) {
			ucCookie = cookies[1].substring(2);
		}

		String userId = intent.getStringExtra("qihoo_user_id");
		String amount = intent.getStringExtra("amount");
		String app_ext_2 = intent.getStringExtra("app_ext_2");

		String action = "mg_is_caller";
		// The receiver is registered before the order process starts, so a result broadcast sent
		// during the process can be caught.
		registerReceiver(action);
		QcoinUtil.createOrderProcess(activity, formatAmount(amount), app_ext_2, "",
				"", userId, pcCookie, ucCookie, action, "正在提交支付信息，请不要退出...");
	}

	/**
	 * 格式化金额
	 */
	private String formatAmount(String amount) {
		// The amount is rounded and then divided by 100. For example, "1234" gives "12.34" and
		// "1250" gives "12.5".
		double temp = DeviceUtil.parseDouble(amount);
		return String.valueOf(Math.round(temp) / (double) 100);
	}

	/*
	 * 注册广播
	 */
	private void registerReceiver(String action) {
		// The null check stops a second registration while one receiver is live. On failure the
		// field is reset to null, so a later call tries again.
		if (resultReceiver == null) {
			try {
				IntentFilter filter = new IntentFilter(
						activity.getPackageName() + action);
				resultReceiver = new ResultReceiver();
				activity.registerReceiver(resultReceiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
				resultReceiver = null;
			}
		}
	}

	/**
	 * 
	 * 设置支付结果回调
	 */
	public void setResultCallback(PayCallback callBack) {
		this.resultCallback = callBack;
	}

	/*
	 * ResultReceiver 接收下单结果
	 */
	private class ResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String mPCErrorCode = bundle.getString("pc_error_code");
			String mUCErrorCode = bundle.getString("uc_error_code");
			String mErrorMsg = bundle.getString("error_msg");
			PayModuleLog.logDebug("GetRechargeQcoinOrderTask",
					"SetResultReceiver mPCErrorCode " + mPCErrorCode);
			PayModuleLog.logDebug("GetRechargeQcoinOrderTask",
					"SetResultReceiver mUCErrorCode " + mUCErrorCode);
			PayModuleLog.logDebug("GetRechargeQcoinOrderTask",
					"SetResultReceiver mErrorMsg " + mErrorMsg);

			// This branch opens ContainerActivity with action_code 4009911 instead of reporting a
			// result, so resultCallback is not called.
			if ("1008".equals(mPCErrorCode)) {
				final Intent mIntent = new Intent();
				mIntent.putExtra("action_code", 4009911);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mIntent.setClassName(activity,
						"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
				activity.startActivity(mIntent);
				unregisterReceiver();
				return;
			}

			int createorderState = bundle.getInt("create_order_state");
			String tradeID = bundle.getString("qcoin_trade_id");
			PayModuleLog.logInfo("GetRechargeQcoinOrderTask",
					"createorderState:" + createorderState);

			// State 1100 maps to key code 65313, and any other nonzero state maps to 65314. State
			// 0 reports nothing, but the receiver is still unregistered.
			if (createorderState != 0) {
				int keyCode = 65314;
				if (createorderState == 1100)
					keyCode = 65313;

				PayModuleLog.logInfo("GetRechargeQcoinOrderTask",
						"tradeID:" + tradeID);
				PayModuleLog.logInfo("GetRechargeQcoinOrderTask",
						"keyCode:" + keyCode);
				if (resultCallback != null) {
					resultCallback.onPayResult(keyCode, null, tradeID);
				}
			}
			unregisterReceiver();
		}
	}

	/*
	 * 释放广播接收者
	 */
	private void unregisterReceiver() {
		// The field is cleared only after unregistering succeeds; if that throws, the stale
		// reference stays set.
		if (resultReceiver != null) {
			try {
				activity.unregisterReceiver(resultReceiver);
				resultReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
