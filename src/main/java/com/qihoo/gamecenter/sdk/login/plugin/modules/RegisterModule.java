/*
 * Runs the registration screen inside the host activity. run installs a control whose
 * onCreateControl shows a LoginModule form. Submitting the form starts a LoginTask that posts to
 * the registration path. The server's answer goes to the host callback and the activity closes;
 * back reports cancel and closes the same way.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.Launcher;
import com.qihoo.gamecenter.sdk.login.plugin.LoginResults;
import com.qihoo.gamecenter.sdk.login.plugin.PluginActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.callback.ResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginTask;

/**
 * 注册账号（260）：账号密码提交给服务器，交回服务器的应答（成功时 errno 0 和新账号的 user），返回时按取消交。
 */
public class RegisterModule implements Launcher.LaunchCallback {
	@Override
	public void run(ActivityHost host, final Intent intent) {
		final Activity activity = (Activity) host;
		((ActivityControlHost) activity).setActivityControl(new PluginActivityControl(host) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				activity.setContentView(new LoginModule(activity, "注册", "", new LoginModule.SubmitListener() {
					@Override
					public void onSubmit(String account, String password) {
						LoginParams params = new LoginParams();
						params.setUserName(account);
						// The password travels in the return-url field because
						// LoginTask.buildLoginParams sends that field as "password" whenever it is
						// non-empty.
						params.setReturnUrl(password);
						// Step 2 is sent as login_type, the same value an account-and-password
						// login uses.
						params.setLoginStep(2);
						new LoginTask(activity, intent, params, false).register(new ResultCallback() {
							// A null result means send caught an exception; it becomes the cancel
							// response, so the caller never receives null here.
							@Override
							public void onResult(String result, Context context) {
								((ActivityControlHost) activity).execCallback(
										result == null ? LoginResults.CancelResult.cancelResponse : result);
								activity.finish();
							}
						});
					}
				}));
			}

			@Override
			public void onBackPressedControl() {
				((ActivityControlHost) activity).execCallback(LoginResults.CancelResult.cancelResponse);
				activity.finish();
			}
		});
	}
}
