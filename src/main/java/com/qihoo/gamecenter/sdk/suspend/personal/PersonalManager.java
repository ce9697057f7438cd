/*
 * Registers and unregisters a receiver for the login-finished broadcast action; both calls quietly
 * do nothing when the context or the receiver is null.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/*
 * 浮窗的登录广播（action_login_finish）接收者的注册与注销
 */
public class PersonalManager {
	public static final String ACTION_LOGIN_FINISH = "action_login_finish";

	public static void registerReceiver(Context context, BroadcastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}
		// Because the receiver is not exported, other apps cannot deliver this action to it.
		context.registerReceiver(receiver, new IntentFilter(ACTION_LOGIN_FINISH), Context.RECEIVER_NOT_EXPORTED);
	}

	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is swallowed so a repeated unregister does no harm.
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 未注册
		}
	}
}
