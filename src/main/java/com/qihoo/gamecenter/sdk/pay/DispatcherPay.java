package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;
import com.qihoo.gamecenter.sdk.pay.view.WalletView;

/**
 * The pay module's entry: purchases (1025 with an amount picker, 1035 Alipay, 1036 WeChat) run
 * Pay in the container activity; 1030 opens the wallet (pay history and coupons).
 */
public class DispatcherPay implements IDispatcher {
	@Override
	public void execute(Context ctx, int functionCode, Intent param, IDispatcherCallback callBack) {
		param.putExtra("callback_id", CallbackRegistry.register(callBack));
		param.setClassName(ctx, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		if (!(ctx instanceof Activity)) {
			param.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(param);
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
