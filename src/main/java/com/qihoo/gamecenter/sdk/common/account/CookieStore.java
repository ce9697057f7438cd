package com.qihoo.gamecenter.sdk.common.account;

/**
 * 当前登录账号的状态（qid、access token），登录模块写入，支付等模块读取。
 * AccountCache 读写的是同一份状态。
 */
public class CookieStore {
	private static String qid;
	private static String token;
	private static String nick;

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
}
