package com.qihoo.pushsdk.cx;

import android.content.Context;

/**
 * Stand-in for the push SDK's client agent (com.qihoo.pushsdk.cx), which can't be had.
 * Keeps the alias locally; there is no push server.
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
}
