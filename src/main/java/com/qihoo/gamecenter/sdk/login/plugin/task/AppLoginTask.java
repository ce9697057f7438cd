/*
 * Logs in with a saved QT instead of a password, reusing LoginTask's request flow and swapping
 * only the credential list.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 用保存的QT登录（步骤4），不需要密码
 */
public class AppLoginTask extends LoginTask {
	private final String qt;

	public AppLoginTask(Context context, Intent intent, LoginParams params, String qt, boolean isRotate) {
		super(context, intent, params, isRotate);
		this.qt = qt;
	}

	@Override
	protected List<NameValuePair> buildLoginParams() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Unlike the base list, qt is added unconditionally and no password field is ever sent.
		list.add(new NameValuePair("login_type", String.valueOf(params.getLoginStep())));
		list.add(new NameValuePair("account", params.getUserName()));
		list.add(new NameValuePair("qt", qt));
		return list;
	}
}
