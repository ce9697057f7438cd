/*
 * Stores the account through PrefsHelper.saveLastQt, which is package-private.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

/**
 * 记下最近一次保存了QT的登录账号
 */
public class AccountStore {
	public static void save(Context context, String account) {
		PrefsHelper.saveLastQt(context, account);
	}
}
