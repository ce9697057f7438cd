/*
 * Callback receiving two result codes plus the session, lpJson and sid strings from a partner
 * login.
 */
package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

/**
 * 合作方（酷云）登录的结果
 */
public interface LoginResult {
	void onLoginResult(int retCode, int resCode, String session, String lpJson, String sid);
}
