/*
 * Opens the launcher activity of the app a clicked push notification belongs to, passing its push
 * id along.
 */
package com.qihoo.gamecenter.push.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

/**
 * 通知栏点击：打开消息所属的应用
 */
public class NotificationClickHandler {
	public void handleClick(Context context, Intent intent, boolean fromNotification) {
		String pkg = intent.getStringExtra("push.notification.pkg.pname");
		if (TextUtils.isEmpty(pkg)) {
			// Without a package extra, this app itself is launched.
			pkg = context.getPackageName();
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (launch == null) {
			CommonLog.logDebug("NotificationClickHandler", "no launcher activity in ", pkg);
			return;
		}
		// Needed because the context passed in may not be an Activity.
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launch.putExtra("pushid", intent.getStringExtra("pushid"));
		context.startActivity(launch);
	}
}
