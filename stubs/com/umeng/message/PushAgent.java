package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the vendor push SDK (Umeng), which can't be had. There is no vendor push service
 * on this device, so registration always answers onFailure.
 */
public class PushAgent {
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void register(IUmengRegisterCallback callback) {
		callback.onFailure("-1", "no vendor push service on this device");
	}
}
