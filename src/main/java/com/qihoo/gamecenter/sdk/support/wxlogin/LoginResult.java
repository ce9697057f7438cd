/*
 * Plain holder that pairs a WeChat response with a result code, a message and toast text. create
 * fills all four fields in one call without checking them.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信登录结果：loginResCode 1 成功，-1 失败
 */
public class LoginResult {
	public BaseResp resp;
	public int loginResCode;
	public String loginResMessage;
	public String loginToastTxt;

	public static LoginResult create(BaseResp resp, int loginResCode, String loginResMessage, String loginToastTxt) {
		LoginResult result = new LoginResult();
		result.resp = resp;
		result.loginResCode = loginResCode;
		result.loginResMessage = loginResMessage;
		result.loginToastTxt = loginToastTxt;
		return result;
	}
}
