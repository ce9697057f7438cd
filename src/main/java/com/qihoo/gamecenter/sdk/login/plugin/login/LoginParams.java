/*
 * Carries the values of one login request, set through plain setters and read by the dispatcher
 * and login tasks. loginType is static, so setLoginType changes the value seen by every instance
 * and by LoginDispatcher.buildExtraParams; it starts as "2". The login account has two sentinel
 * values, "none" and "auto", which getLoginAccount hides by returning "".
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.text.TextUtils;

public class LoginParams {
	// 以下为传递参数
	private static String loginType = "2";
	private String userName;
	private String sessionId;
	private String openId;
	private String returnUrl;
	private String extraData;

	private String loginAccount;
	private boolean silentLogin = false;
	private boolean showDialog = true; // 显示登陆窗口
	private String appId;
	private String callbackUrl;

	/**
	 * 0 matches no case in LoginDispatcher.dispatchLogin, so a step must be set before dispatching
	 * a login.
	 */
	private int loginStep = 0;

	public static void setLoginType(String loginType) {
		LoginParams.loginType = loginType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public boolean isAccountNone() {
		// True only for the exact value "none"; "auto" and null give false.
		return !TextUtils.isEmpty(loginAccount) && loginAccount.equals("none");
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getOpenId() {
		return openId;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setExtraData(String data){
		extraData = data;
	}

	public void setAppId(String appId){
		this.appId = appId;
	}

	public int getLoginStep(){
		return this.loginStep;
	}

	public String getCallbackUrl(){
		return this.callbackUrl;
	}

	public static String getLoginType() {
		return loginType;
	}

	public String getUserName() {
		return userName;
	}

	public String getLoginAccount() {
		// Both sentinels read back as "", null stays null and any other value is returned
		// unchanged; for example, "auto" gives "" and "user01" gives "user01".
		if(!TextUtils.isEmpty(loginAccount) && (loginAccount.equals("none") || loginAccount.equals("auto"))) {
			return "";
		}		
		return loginAccount;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public String getAppId() {
		return appId;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public void setSilentLogin(boolean check) {
		this.silentLogin = check;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public void setLoginStep(int step){
		this.loginStep = step;
	}
}
