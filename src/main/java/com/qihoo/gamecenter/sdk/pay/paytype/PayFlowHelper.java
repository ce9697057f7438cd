/*
 * Decides how the pay screen proceeds and runs the steps it decides on. Static checks read
 * per-user flags through PayPrefs, validate amounts and inspect the launching Intent.
 * showExitOrReloginDialog puts up a modal dialog whose buttons report a result code to the hosting
 * ActivityControlHost and finish the activity. startCouponSelection queries coupons in the
 * background and either copies the first coupon into the Intent and opens the coupon page, or
 * hands the empty list to the caller's callback. The activity passed to the dialog and coupon
 * methods must implement ActivityControlHost, because both cast it.
 */
package com.qihoo.gamecenter.sdk.pay.paytype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.hook.HookLog;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.component.PayComponentManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task.QueryCouponTask;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import java.util.ArrayList;

public class PayFlowHelper {

	/**
	 * Writes the per-uid flag through PayPrefs.setAliPayDaiKouChecked, and hasCache reads the same
	 * flag back.
	 */
	public static final void setCachedValue(Context context, String uid,
                                            boolean value) {
		PayPrefs.setAliPayDaiKouChecked(context, uid, value);
	}

	/**
	 * Writes the given value, true or false, to the per-uid flag that isCacheEnabled reads through
	 * PayPrefs.
	 */
	public static final void clearCachedValue(Context context, String uid,
                                              boolean value) {
		PayPrefs.setAliPayDaiKouFirstChecked(context, uid, value);
	}

	public static final boolean hasCache(Context context, String uid) {
		return PayPrefs.isAliPayDaiKouChecked(context, uid);
	}

    public static final boolean isCacheEnabled(Context context, String uid) {
		return PayPrefs.isAliPayDaiKouFirstChecked(context, uid);
	}

	/**
	 * An amount is rejected when it is negative or not a whole multiple of 100. For example 250
	 * gives 250 % 100 = 50 and is rejected, 300 passes, and 0 passes.
	 */
	public static boolean isInvalidAmount(long amount) {
		if ((amount < 0L) || (amount % 100L != 0L)) {
			return true;
		}
		return false;
	}

	/** Same check as isInvalidAmount: amounts it rejects take no coupon */
	public static boolean isSmallAmount(long amount) {
		return isInvalidAmount(amount);
	}

	/** A pick-up pay type opens the pay center at once, without the coupon and balance chain */
	public static boolean isPickUpPayType(Intent intent) {
		return intent.getBooleanExtra("pick_up_pay_type", false);
	}

	public static final boolean hasQihooUserId(Intent intent) {
		boolean contains = PayUtils.hasIntentExtra(intent, "qihoo_user_id");
		String qid = intent.getStringExtra("qihoo_user_id");
		HookLog.log("pay", "qid:" + qid + "," + contains);
		// Both conditions must hold: the extra must be present and its string must be non-empty.
		// The values are logged before either check.
		if (!contains) {
			return false;
		}
		if (TextUtils.isEmpty(qid)) {
			return false;
		}
		return true;
	}

	public static final boolean isAlipayInstalled(Context context) {
		// Looks for the installed package by its exact package name through
		// PayUtils.isAppInstalled.
		return PayUtils.isAppInstalled(context, "com.eg.android.AlipayGphone");
	}

	public static final boolean isCouponEnabled(Intent intent) {
		return false;
	}

	public static final void showExitOrReloginDialog(final Activity activity,
	                                                 boolean showExitDialog, final int code, final boolean notifyCallback) {
		// One dialog serves two modes: a confirm-exit prompt with two buttons, or a
		// session-expired notice with a single confirm button.
		String message = showExitDialog ? "您确定退出支付吗？" : "登录已失效,请重新登录";
		String buttonTxt = showExitDialog ? "退出" : "确定";
		final PayDialog exitDialog = new PayDialog(activity);
		exitDialog.setTitleVisibility(View.VISIBLE);
		// In exit mode the left button reports code to the host and finishes the activity on every
		// press, while the right button only dismisses, so payment continues.
		if (showExitDialog) {
			exitDialog.setLeftButton(buttonTxt, new View.OnClickListener() {
            	@Override
    			public void onClick(View v) {
            		((ActivityControlHost) activity).execCallback(PayUtils.buildCallbackResult(code));
                    activity.finish();
    			}
            }
			,new int[]{-1073741768, -1073741767});
			exitDialog.setRightButton("继续支付", new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		exitDialog.dismiss();
            	}
            }
			,-1073741766, -1073741765);
		} else {
			// In relogin mode the host is told the code only when notifyCallback is set, but the
			// activity finishes on every press.
			exitDialog.setRightButton(buttonTxt, new View.OnClickListener() {
            	@Override
    			public void onClick(View v) {
        			ActivityControlHost host = ((ActivityControlHost) activity);
        			if (notifyCallback) {
        			    host.execCallback(PayUtils.buildCallbackResult(code));
        			}
                	activity.finish();
    			}
            }
			,-1073741717, -1073741715);
		}
		// Cancel, outside taps and the back key are all disabled, so only a button can close the
		// dialog.
		exitDialog.setCancelable(false);
		exitDialog.setCanceledOnTouchOutside(false);
		int width = DeviceUtil.dipToPx(activity, 300.0F);
		// The body is the message view, 300dp wide as converted just above, with a height of -2,
		// which is the platform's wrap-content value.
		exitDialog.setBody(exitDialog.createMessageView(message, 17), width, -2);
		exitDialog.setBackgroundId(-1073741743);
		exitDialog.setBackKeyEnabled(false);
		exitDialog.show();
		// This check runs right after show(). If the dialog already reports it should finish, the
		// method reports the code, finishes the activity if it is still open, and releases
		// DispatcherPay without waiting for a button.
		if (exitDialog.shouldFinish()) {
			((ActivityControlHost) activity).execCallback(PayUtils.buildCallbackResult(code));
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
			DispatcherPay.release();
		}
	}
	
	public static void startCouponSelection(final Activity activity, final Intent intent, final APayContainer.ResultCallback callback) {
        // Starts the coupon query with the stored user id and token from CookieStore plus fixed
        // string arguments. The result arrives in onFinished, which hands it to handleResult.
        new QueryCouponTask(activity, new BaseHttpTask.Callback() {
            @Override
            public void onFinished(int sid, String url, Object object) {
                handleResult(sid, url, (QueryCouponTask.CouponQueryResult) object);
            }
            public void handleResult(int sid, String url, QueryCouponTask.CouponQueryResult result) {
                // A null result leaves this list empty, and the empty list then goes to
                // callback.onResult.
                ArrayList resultList = new ArrayList();
                if (result != null) {
                    resultList = result.getCoupons();
                }
                // Only the first coupon is used. Its id, amount and limit go into the same Intent
                // that opens the coupon page, after the pay component is dismissed.
                if (resultList.size() >= 1) {
                    PayComponentManager.INSTANCE.dismiss();
                    String coupon_id = ((Coupon) resultList.get(0)).getCouponId();
                    String coupon_amount = ((Coupon) resultList.get(0)).getCouponAmount();
                    String coupon_limit = ((Coupon) resultList.get(0)).getCouponLimit();
                    intent.putExtra("coupon_id", coupon_id);
                    intent.putExtra("coupon_amount", coupon_amount);
                    intent.putExtra("coupon_limit", coupon_limit);
                    // pay_amount copies the amount extra, and falls back to an empty string when
                    // that extra is missing or empty.
                    String amount = intent.getStringExtra("amount");
                    if (!TextUtils.isEmpty(amount)) {
                        intent.putExtra("pay_amount", amount);
                    } else {
                        intent.putExtra("pay_amount", "");
                    }
                    // The caller's function_code becomes pay_type_flag, with 0 when the extra is
                    // absent.
                    intent.putExtra("pay_type_flag", intent.getIntExtra("function_code", 0));
                    PayUtils.startCouponPage(activity, intent);
                    StatReporter.onEvent(activity, "360sdk_pay_show_coupon");
                } else {
                    callback.onResult(resultList);
                }
            }
        }).execute(new String[] {CookieStore.getUserId(), CookieStore.getToken(), "1", "1", "0"});
	}
}
