/*
 * Static account state for the login plugin. qid, token, nickname and Q/T go through CookieStore,
 * the last qid goes to PrefsHelper, and user name, mail and a few flags are plain static fields.
 * Several getters are aliases of one another. clearLoginInfo resets the cookie store and the
 * fields, and load fills the user name from AccountCache only when it is missing.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountCache;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;

/**
 * 当前登录的账号信息。qid、access token、昵称和Q/T存在CookieStore里（支付等模块从那里读），
 * 其余字段由登录流程写入。
 */
public class LoginInfo {
	private static final String KEY_LAST_QID = "login_last_qid";

	private static String userName;
	private static int accountType;
	private static String sessionKey;
	private static String userMail;
	private static String toastMessage;
	private static boolean debugMode;

	public static String getQid() {
		return CookieStore.getQid();
	}

	public static String getUserId() {
		return getQid();
	}

	/**
	 * Writes both the cookie store and the preferences, so getLastQid still returns the qid after
	 * clearLoginInfo.
	 */
	public static void saveQid(Context context, String qid) {
		CookieStore.setQid(qid);
		setLastQid(context, qid);
	}

	public static String getLastQid(Context context) {
		return PrefsHelper.getString(context, KEY_LAST_QID);
	}

	public static void setLastQid(Context context, String qid) {
		PrefsHelper.putString(context, KEY_LAST_QID, qid);
	}

	public static String getAccessToken() {
		return CookieStore.getToken();
	}

	public static String getUserToken() {
		return getAccessToken();
	}

	public static String getToken() {
		return getAccessToken();
	}

	public static void setAccessToken(String token) {
		CookieStore.setToken(token);
		// Login state follows the token: a non-empty token marks the user logged in, and null or
		// "" marks them logged out.
		CookieStore.setLoginState(!TextUtils.isEmpty(token));
	}

	/** 登录服务器发的Q、T两个Cookie，拼成"Q=...; T=..."；没有时为"" */
	public static String getQt() {
		if (TextUtils.isEmpty(CookieStore.getTicket())) {
			return "";
		}
		// With a ticket present the cookie entries are joined by "; ", so entries Q=a and T=b give
		// "Q=a; T=b".
		return TextUtils.join("; ", CookieStore.getCookies());
	}

	public static void setQt(String q, String t) {
		CookieStore.setCookies(q, t);
	}

	public static String getUserName() {
		return userName;
	}

	public static String getUsername() {
		return getUserName();
	}

	public static void setUserName(String name) {
		userName = name;
		// Also mirrored into AccountCache, which load reads back when userName is empty.
		AccountCache.setUsername(name);
	}

	public static String getNick() {
		return CookieStore.getNick();
	}

	public static String getUserMail() {
		return userMail;
	}

	public static void setUserMail(String mail) {
		userMail = mail;
	}

	public static String getToastMessage() {
		return toastMessage;
	}

	public static void setAccountType(int type) {
		accountType = type;
	}

	public static void setSessionKey(String key) {
		sessionKey = key;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** {qid, 用户名} */
	public static String[] getAppInfo() {
		return new String[] { getQid(), getUserName() };
	}

	/** 其他模块读账号前调用：用户名未记下时取AccountCache里的 */
	public static void load() {
		if (TextUtils.isEmpty(userName)) {
			userName = AccountCache.username;
		}
	}

	public static void refresh() {
		load();
	}

	/** 新一次登录开始前清空（上次的qid保留在偏好里） */
	public static void clearLoginInfo() {
		// sessionKey and debugMode are not reset here.
		CookieStore.reset();
		userName = null;
		accountType = 0;
		userMail = null;
		toastMessage = null;
	}
}
