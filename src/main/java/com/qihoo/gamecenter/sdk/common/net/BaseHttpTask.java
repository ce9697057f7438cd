/*
 * Subclass of common.http.BaseHttpTask placed in the net package; both constructors only forward
 * to the parent, the three-argument one passing context, callback and POST flag.
 */
package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;

/**
 * common.http.BaseHttpTask 的另一个名字。
 */
public abstract class BaseHttpTask<T> extends com.qihoo.gamecenter.sdk.common.http.BaseHttpTask<T> {
	public BaseHttpTask() {
	}

	public BaseHttpTask(Context ctx, Callback<T> cb, boolean isPost) {
		super(ctx, cb, isPost);
	}
}
