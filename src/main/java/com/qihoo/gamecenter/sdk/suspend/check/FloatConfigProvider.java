/*
 * Lazily creates one provider that holds the application context, and builds the login cookie
 * string from CookieStore.
 */
package com.qihoo.gamecenter.sdk.suspend.check;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;

/*
 * 交给浮窗页面的登录态：当前用户的Q、T cookie
 */
public class FloatConfigProvider {
	private static FloatConfigProvider instance;
	public final Context context;

	private FloatConfigProvider(Context context) {
		this.context = context;
	}

	public static synchronized FloatConfigProvider getInstance(Context context) {
		if (instance == null) {
			// Only the first call's context is kept; a null first context leaves the field null
			// from then on.
			instance = new FloatConfigProvider(context == null ? null : context.getApplicationContext());
		}
		return instance;
	}

	/** "Q=...;T=..."，未登录时为空 */
	public String getPkgQt() {
		if (TextUtils.isEmpty(CookieStore.getQid())) {
			return "";
		}
		String[] cookies = CookieStore.getCookies();
		return cookies[0] + ";" + cookies[1];
	}
}
