package com.qihoo.pushsdk.cx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.PushSdkWorker;

/**
 * Stand-in for the push SDK's receiver base class (com.qihoo.pushsdk.cx), which can't be had.
 * There is no push connection, so none of the push-service callbacks is ever fired from here;
 * onReceive only hands the app context to PushSdkWorker.
 */
public abstract class QPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PushSdkWorker.setContext(context.getApplicationContext());
	}

	public abstract void onConnected(Context context);

	public abstract void onDisconnected(Context context);

	public abstract void onNotificationMessageArrived(Context context, PushMessageModel model);

	public abstract void onNotificationMessageClicked(Context context, PushMessageModel model);

	public abstract void onReceivePassThroughMessage(Context context, PushMessageModel model);

	public abstract void onToken(Context context, PushMessageModel model);

	public abstract void onSetAlias(Context context, PushMessageModel model);
}
