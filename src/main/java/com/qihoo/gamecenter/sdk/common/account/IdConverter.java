/*
 * Classifies an account string: "1" followed by ten digits is a phone number, any "@" means email,
 * and anything else, empty or null included, counts as a username.
 */
package com.qihoo.gamecenter.sdk.common.account;

import android.text.TextUtils;

/**
 * 账号类型：1 手机号，2 邮箱，0 用户名
 */
public class IdConverter {
	public static int getAccountType(String account) {
		if (TextUtils.isEmpty(account)) {
			return 0;
		}
		if (account.matches("1\\d{10}")) {
			return 1;
		}
		return account.contains("@") ? 2 : 0;
	}
}
