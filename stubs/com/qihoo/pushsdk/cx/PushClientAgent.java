package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.content.Intent;

import com.qihoo.manufacturer.PushMessageModel;

/**
 * Stand-in for the push SDK's client agent (com.qihoo.pushsdk.cx), which can't be had.
 * Keeps the alias locally; there is no push server. deliver hands a message to the app's push
 * receivers the way the push service would (a broadcast inside the app's package).
 */
public class PushClientAgent {
	private static final PushClientAgent INSTANCE = new PushClientAgent();
	public String alias;

	public static PushClientAgent getInstance() {
		return INSTANCE;
	}

	public void setAlias(Context context, String alias) {
		this.alias = alias;
	}

	public void unsetAlias(Context context) {
		this.alias = null;
	}

	/** type: connected, disconnected, pass_through, notification_arrived, notification_clicked, token, alias */
	public void deliver(Context context, String type, PushMessageModel message) {
		Intent intent = new Intent(QPushReceiver.ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("key_type", type);
		intent.putExtra("key_message", message);
		context.sendBroadcast(intent);
	}
}
