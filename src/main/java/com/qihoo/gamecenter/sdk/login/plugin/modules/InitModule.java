/*
 * Drives one login inside the host activity. run stores the intent, builds LoginLogic and installs
 * LoginControl. onCreateControl puts down a hidden progress overlay, then either starts a silent
 * login or adds the LoginModule form beneath the overlay. startLogin shows the overlay and calls
 * loginLogic.startLogin, and onLoginReturn hides it and decides the outcome. On errno 0 the
 * success is recorded and the JSON is returned. A failed silent login falls back to the form,
 * while a failed form login ends the screen.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.Launcher;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginResults;
import com.qihoo.gamecenter.sdk.login.plugin.PluginActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.auth.AuthCallback;
import com.qihoo.gamecenter.sdk.login.plugin.auth.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.login.UserManager;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

import app.json.JsonObject;

/**
 * 登录和切换账号（257、258、268）。带 autologin_noui 且本机存有上次账号的QT时不显示界面直接登录，
 * 否则（或自动登录失败时）显示账号密码登录界面。结果原样（errno形式）交给调用方，取消时交
 * LoginResults.CancelResult。
 */
public class InitModule extends BaseLoginModule implements Launcher.LaunchCallback {
	private static final String TAG = "InitModule";

	private Activity activity;
	private LoginLogic loginLogic;
	private LoginModule loginView;
	private ManualLoginProgress progress;
	/**
	 * Password typed in the form, kept so onLoginSuccess can receive it after the request returns;
	 * it is null on the silent path.
	 */
	private String password;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		// loginData is read again later for autologin_noui and function_code.
		loginData = intent;
		loginLogic = new LoginLogic(activity, intent);
		// The account manager must exist before the control runs, because showLoginView reads
		// getLastUser from it.
		loginLogic.createAccountManager(null);
		((ActivityControlHost) activity).setActivityControl(new LoginControl(host));
	}

	private class LoginControl extends PluginActivityControl {
		LoginControl(ActivityHost host) {
			super(host);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			FrameLayout root = new FrameLayout(activity);
			progress = new ManualLoginProgress(activity, "正在登录...");
			// The overlay starts hidden and is root's first child.
			progress.hide();
			root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			activity.setContentView(root);
			// Both conditions are required: the caller asked for no UI, and loginLogic reports it
			// can log in by itself. canAutoLoginBySdkSelf is only evaluated when the flag is true.
			if (loginData.getBooleanExtra("autologin_noui", false) && loginLogic.canAutoLoginBySdkSelf(true)) {
				Logger.logDebug(TAG, "auto login by cached qt");
				password = null;
				startLogin();
			} else {
				showLoginView(root);
			}
		}

		@Override
		public void onBackPressedControl() {
			onLoginCancel(activity);
		}

		/** 没交出结果就关闭的，按取消交 */
		@Override
		public void onDestroyControl() {
			((ActivityControlHost) activity).execCallback(LoginResults.CancelResult.cancelResponse);
			super.onDestroyControl();
		}
	}

	private void showLoginView(FrameLayout root) {
		UserManager.UserEntry last = loginLogic.getAccountManager().getLastUser();
		// function_code 258 gives the switch-account title; 257, 268 or a missing code give the
		// login title.
		String title = loginData.getIntExtra("function_code", 257) == 258 ? "切换账号" : "登录";
		loginView = new LoginModule(activity, title, last == null ? "" : last.getUsername(),
				new LoginModule.SubmitListener() {
					@Override
					public void onSubmit(String account, String pwd) {
						// Each submit clears earlier login state, then sets the name, login type 2
						// and the typed credentials before starting, so a retry never reuses older
						// values.
						loginLogic.resetLoginState();
						loginLogic.setUserName(account);
						loginLogic.setLoginType(2);
						loginLogic.setCredentials(new LoginLogic.Credentials(account, pwd, null));
						password = pwd;
						startLogin();
					}
				});
		// Index 0 puts the form underneath the progress overlay already in root.
		root.addView(loginView, 0);
	}

	private void startLogin() {
		progress.show("正在登录...");
		// Moves the overlay to the top of its parent's children, so it covers the form in either
		// insertion order.
		progress.bringToFront();
		loginLogic.startLogin(new AuthCallback() {
			@Override
			public void onResult(JsonObject res) {
				onLoginReturn(res);
			}
		}, loginLogic.createLoginParams(false, false, null, null));
	}

	private void onLoginReturn(JsonObject res) {
		progress.hide();
		// A null response, or one without errno, counts as -1 and is treated as a failure.
		int errno = res == null ? -1 : res.optInt("errno", -1);
		if (errno == 0) {
			// Records the successful login, including the typed password (null for the silent
			// login), before the result leaves the screen.
			loginLogic.onLoginSuccess(res, loginLogic.getUserName(), password, false);
			onLoginResult(activity, res.toString());
			return;
		}
		String errmsg = res == null ? "" : res.optString("errmsg", "");
		// loginView is still null only when the silent path ran, which is how a failed automatic
		// login is told apart from a failed form login.
		if (loginView == null) {
			// 保存的QT不能用了：改由用户输入账号密码（服务器的错误提示已由登录请求显示）
			if (TextUtils.isEmpty(errmsg)) {
				ToastUtil.showBottomToast(activity, "自动登录失败，请重新登录");
			}
			// The overlay's parent is the root FrameLayout from onCreateControl, so the form goes
			// into the same container.
			showLoginView((FrameLayout) progress.getParent());
			return;
		}
		// A failed form login ends the screen: the server's JSON goes back unchanged, or the
		// cancel response if there was no response at all.
		onLoginResult(activity, res == null ? LoginResults.CancelResult.cancelResponse : res.toString());
	}

	@Override
	public void onLoginResult(Activity container, String result) {
		((ActivityControlHost) container).execCallback(result);
		// execCallback runs before finish, so the result is handed over before the activity
		// closes.
		container.finish();
	}

	@Override
	public void onLoginCancel(Activity container) {
		((ActivityControlHost) container).execCallback(LoginResults.CancelResult.cancelResponse);
		container.finish();
	}
}
