/*
 * Holds the logged-in account in static fields guarded by the class lock, so each getter and
 * setter is atomic on its own, but a sequence of calls such as setQid then setToken is not. Login
 * code writes qid, token, nick and the Q/T cookie values; other code reads them, and the cookies
 * come back either raw (getTicket) or formatted as "Q=" and "T=" strings. reset clears every field
 * except cookieFlag.
 */
package com.qihoo.gamecenter.sdk.common.account;

/**
 * 当前登录账号的状态（qid、access token），登录模块写入，支付等模块读取。
 * AccountCache 读写的是同一份状态。
 */
public class CookieStore {
	private static String qid;
	private static String token;
	private static String nick;
	private static String avatar;
	private static String q;
	private static String t;
	private static boolean loggedIn;
	private static boolean cookieFlag;

	public static synchronized String getQid() {
		return qid;
	}

	public static synchronized void setQid(String id) {
		qid = id;
	}

	public static synchronized String getToken() {
		return token;
	}

	public static synchronized void setToken(String t) {
		token = t;
	}

	public static synchronized String getNick() {
		return nick;
	}

	public static synchronized void setNick(String n) {
		nick = n;
	}

	/**
	 * Same value as getQid; it takes the lock through that call.
	 */
	public static String getUserId() {
		return getQid();
	}

	public static synchronized String getAvatar() {
		return avatar;
	}

	/** Q、T两个登录Cookie的值（登录模块写入） */
	public static synchronized void setCookies(String qCookie, String tCookie) {
		q = qCookie;
		t = tCookie;
	}

	/**
	 * Returns the raw T cookie value without the "T=" prefix, or null when unset.
	 */
	public static synchronized String getTicket() {
		return t;
	}

	/** {"Q=...", "T=..."} */
	public static synchronized String[] getCookies() {
		// A null value yields an empty cookie; for example, with only T set to "abc" the result is
		// {"Q=", "T=abc"}.
		return new String[] { "Q=" + (q == null ? "" : q), "T=" + (t == null ? "" : t) };
	}

	public static String[] getQtCookies() {
		return getCookies();
	}

	public static synchronized boolean isLoggedIn() {
		return loggedIn;
	}

	public static synchronized void setLoginState(boolean state) {
		loggedIn = state;
	}

	/**
	 * Only the two cookie values are cleared; qid, token, nick and the login state stay.
	 */
	public static synchronized void clearCookies() {
		q = null;
		t = null;
	}

	/** 退出登录：清除全部账号状态 */
	public static synchronized void reset() {
		qid = null;
		token = null;
		nick = null;
		avatar = null;
		clearCookies();
		loggedIn = false;
	}

	public static synchronized void setCookieFlag(boolean flag) {
		cookieFlag = flag;
	}

	/** 厂商（奇酷）账号：本应用没有 */
	public static boolean isQiku() {
		// Constant false, so each of the three checks below is false as well.
		return false;
	}

	public static boolean isQikuAccount() {
		return isQiku();
	}

	public static boolean isQikuVersion() {
		return isQiku();
	}

	public static boolean isVendorAccount() {
		return isQiku();
	}
}
