/*
 * Lazily created singleton that holds a context and reacts to login status: a failed login clears
 * and resets the stored cookies, while a success leaves them untouched.
 */
package com.qihoo.gamecenter.sdk.support.settings;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.storage.CookieStore;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

public class SettingsManager {
	public static SettingsManager instance;
	public Context context;

	public SettingsManager(Context context) {
		this.context = context;
	}

	public static SettingsManager getInstance(Context context) {
		// The first caller's context is kept; later calls return that instance and ignore their
		// argument.
		if (null == instance) {
			instance = new SettingsManager(context);
		}

		return instance;
	}
	public void syncLoginStatus(boolean loginSuccess) {
		SdkLog.debug("SettingsManager", "syncLoginStatusToFloatWindow login: "
				+ loginSuccess);
		if (!loginSuccess) {
			CookieStore.clearCookies();
			CookieStore.reset();
		}
	}
}
