/*
 * Builds a new RequestClient on each call, bound to the application context rather than the
 * caller's context; a null context is passed through as null.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

/**
 * RequestClient工厂
 */
public class RequestClientFactory {
	public static RequestClient get(Context context) {
		return new RequestClient(context == null ? null : context.getApplicationContext());
	}
}
