/*
 * Chooses a login error message. A non-empty server errmsg always wins; otherwise errno maps to a
 * fixed text, e.g. errno 5 with no errmsg gives "登录失败(5)".
 */
package com.qihoo.gamecenter.sdk.login.plugin.auth;

/**
 * 登录错误码对应的提示；服务器给了提示时用服务器的
 */
public class LoginErrors {
	public static String getMessage(int errno, String errmsg) {
		if (errmsg != null && errmsg.length() > 0) {
			return errmsg;
		}
		switch (errno) {
		case 0:
			return "";
		case -1:
			return "登录失败";
		case -3:
			return "网络连接不安全";
		default:
			return "登录失败(" + errno + ")";
		}
	}
}
