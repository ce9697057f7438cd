package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the coin-pay library, which can't be had. There is no coin account service here:
 * a coin order is never paid (the result broadcast says the user cancelled it), a mobile pay
 * password is never set, and a password check finds none. Results come as the library's
 * broadcast "<package>" + action suffix.
 */
public class QcoinUtil {
	/** create_order_state of an order the user left unpaid */
	public static final int ORDER_CANCELLED = 1101;
	/** set_state / man_state of a password setting that did not happen */
	public static final int PWD_NOT_SET = 400;

	public static String resFullPath;

	public static void setResFullPath(String path) {
		resFullPath = path;
	}

	public static void createOrderProcess(Activity activity, String amountYuan, String appExt2,
			String reserved1, String reserved2, String userId, String qCookie, String tCookie,
			String actionSuffix, String progressText) {
		Intent result = new Intent(activity.getPackageName() + actionSuffix);
		result.setPackage(activity.getPackageName());
		result.putExtra("pc_error_code", "0");
		result.putExtra("uc_error_code", "0");
		result.putExtra("error_msg", "用户取消支付");
		result.putExtra("create_order_state", ORDER_CANCELLED);
		result.putExtra("qcoin_trade_id", "");
		activity.sendBroadcast(result);
	}

	public static void setMobilePwd(Activity activity, String ticket, String qtUserId,
			String qtSessionToken, boolean isSet, String actionSuffix, String extra) {
		Intent result = new Intent(activity.getPackageName() + actionSuffix);
		result.setPackage(activity.getPackageName());
		result.putExtra("pc_error_code", "0");
		result.putExtra("uc_error_code", "0");
		result.putExtra("error_msg", "未设置");
		result.putExtra("set_state", PWD_NOT_SET);
		result.putExtra("man_state", 0);
		activity.sendBroadcast(result);
	}

	public static void verifyQCoinMobilePwdAsync(Context context, final QcoinBaseResponseHandler handler,
			String payPwd, String userId, String qtUserId, String qtSessionToken) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onFailed("2537", "200", "未设置手机支付密码");
			}
		});
	}
}
