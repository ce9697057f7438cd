/*
 * Splits account fields: the user id and nickname live in CookieStore, while username is kept only
 * in this class's own static field.
 */
package com.qihoo.gamecenter.sdk.common.account;

/**
 * 账号信息（与CookieStore同一份状态）
 */
public class AccountCache {
	public static String username;

	public static String getUserId() {
		return CookieStore.getQid();
	}

	public static void setUsername(String name) {
		username = name;
	}

	public static void setNickname(String name) {
		CookieStore.setNick(name);
	}
}
