package com.qihoo.pushsdk.cx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.PushSdkWorker;

/**
 * Stand-in for the push SDK's receiver base class (com.qihoo.pushsdk.cx), which can't be had.
 * onReceive hands the app context to PushSdkWorker and turns what PushClientAgent delivers
 * (action ACTION_MESSAGE, extras "key_type" and "key_message") into the callbacks.
 */
public abstract class QPushReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE = "com.qihoo.pushsdk.action.MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		PushSdkWorker.setContext(context.getApplicationContext());
		if (intent == null || !ACTION_MESSAGE.equals(intent.getAction())) {
			return;
		}
		PushMessageModel model = (PushMessageModel) intent.getSerializableExtra("key_message");
		switch (String.valueOf(intent.getStringExtra("key_type"))) {
		case "connected":
			onConnected(context);
			break;
		case "disconnected":
			onDisconnected(context);
			break;
		case "pass_through":
			onReceivePassThroughMessage(context, model);
			break;
		case "notification_arrived":
			onNotificationMessageArrived(context, model);
			break;
		case "notification_clicked":
			onNotificationMessageClicked(context, model);
			break;
		case "token":
			onToken(context, model);
			break;
		case "alias":
			onSetAlias(context, model);
			break;
		default:
			break;
		}
	}

	public abstract void onConnected(Context context);

	public abstract void onDisconnected(Context context);

	public abstract void onNotificationMessageArrived(Context context, PushMessageModel model);

	public abstract void onNotificationMessageClicked(Context context, PushMessageModel model);

	public abstract void onReceivePassThroughMessage(Context context, PushMessageModel model);

	public abstract void onToken(Context context, PushMessageModel model);

	public abstract void onSetAlias(Context context, PushMessageModel model);
}
