/*
 * Launch handler that stamps the intent with function code 257 and opens the SDK activity through
 * LoginModuleUtils, handing over the dispatcher callback for the result.
 */
package com.qihoo.gamecenter.sdk.login.plugin.handler;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.Launcher;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;

/**
 * 打开SDK的容器界面执行登录请求（按257登录），结果交给callback
 */
public class SimpleLoginHandler implements Launcher.LaunchHandler {
	@Override
	public void launch(Context context, Intent intent, IDispatcherCallback callback) {
		// putExtra replaces any function_code the caller set, so this handler always launches with
		// 257.
		intent.putExtra("function_code", 257);
		LoginModuleUtils.invokeSdkActivity(context, intent, callback);
	}
}
