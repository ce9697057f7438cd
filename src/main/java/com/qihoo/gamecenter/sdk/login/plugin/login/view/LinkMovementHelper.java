/*
 * LinkMovementMethod subclass shared as one lazily created instance. getInstance is synchronized,
 * so concurrent first calls still create only one instance.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.text.method.LinkMovementMethod;

/**
 * 让TextView中的LinkSpan可点
 */
public class LinkMovementHelper extends LinkMovementMethod {
	private static LinkMovementHelper instance;

	public static synchronized LinkMovementHelper getInstance() {
		if (instance == null) {
			instance = new LinkMovementHelper();
		}
		return instance;
	}
}
