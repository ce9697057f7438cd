/*
 * Shows a welcome toast after login. show builds the message for the account through
 * LoginConfigHelper, logs it together with the source, and displays it as a top toast.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfigHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

/**
 * 登录成功后的欢迎提示，提示语取登录配置里的（GameInitParser写入）
 */
public class LoginViewHelper {
	private final Context context;

	private LoginViewHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns a new helper on every call rather than a cached one.
	 */
	public static LoginViewHelper getInstance(Context context, String extra) {
		return new LoginViewHelper(context);
	}

	public void show(String account, String source) {
		String message = LoginConfigHelper.buildLoginSuccessMessage(context, account);
		Logger.logDebug("LoginViewHelper", "welcome ", source, ": ", message);
		ToastUtil.showTopToast(context, message);
	}
}
