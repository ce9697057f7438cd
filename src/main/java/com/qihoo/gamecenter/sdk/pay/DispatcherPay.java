package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;
import com.qihoo.gamecenter.sdk.pay.view.WalletView;

/**
 * The pay module's entry: purchases (1025 with an amount picker, 1035 Alipay, 1036 WeChat) run
 * Pay in the container activity; 1030 opens the wallet (pay history and coupons).
 */
public class DispatcherPay implements IDispatcher {
	/** Every pay request runs in the container activity */
	@Override
	public void execute(Context ctx, int functionCode, Intent param, IDispatcherCallback callBack) {
		Matrix.invokeActivity(ctx, param, callBack);
	}

	@Override
	public void startOutSDK(ActivityHost activityHost, int functionCode, Intent intent) {
		if (functionCode == 1030) {
			Activity activity = (Activity) activityHost;
			activity.setContentView(new WalletView(activity, intent));
			return;
		}
		PayStateManager.INSTANCE.reset();
		new Pay().run(activityHost, intent);
	}

	/** The payment is over: nothing is in progress any more */
	public static void finishPayment() {
		PayStateManager.INSTANCE.reset();
	}

	public static void release() {
		finishPayment();
	}
}
