/*
 * Asks for a new token for the current account by sending its user name and the QT that LoginInfo
 * holds; the answer flows through LoginTask.request like a login.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 授权：用当前登录的QT换一个新的access token。应答为 {"access_token",..,"server_code"}
 * 或 {"error_code","error"}
 */
public class PluginTask extends LoginTask {
	public PluginTask(Context context, Intent intent, LoginParams params, boolean isRotate) {
		super(context, intent, params, isRotate);
	}

	public void execute(TaskTermination termination) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new NameValuePair("account", params.getUserName()));
		// getQt gives "" when no ticket is stored, so the server then receives an empty qt.
		list.add(new NameValuePair("qt", LoginInfo.getQt()));
		request("/user/token", list, termination);
	}
}
