/*
 * Runs the account screen inside a host activity. run builds a LoginLogic and its UserManager from
 * the intent, then installs an activity control. When the activity is created, the control fills a
 * vertical list with one row per stored username, each row with a logout button. A logout updates
 * the store and redraws the list. Back reports the names still present and closes the activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.Launcher;
import com.qihoo.gamecenter.sdk.login.plugin.PluginActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.auth.LoginLogic;
import com.qihoo.gamecenter.sdk.login.plugin.auth.LogoutCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.UserManager;

import app.json.JsonArray;
import app.json.JsonObject;

/**
 * 账号管理（259）：列出本机登录过的账号，每个可以退出（删掉它保存的登录凭据和记录）。
 * 返回时交 {"errno":0,"accounts":[剩下的账号]}。
 */
public class AccountModule implements Launcher.LaunchCallback {
	private Activity activity;
	private LoginLogic loginLogic;
	private UserManager users;
	private LinearLayout list;

	@Override
	public void run(ActivityHost host, Intent intent) {
		// The host must be an Activity that also implements ActivityControlHost; otherwise these
		// casts throw ClassCastException.
		activity = (Activity) host;
		loginLogic = new LoginLogic(activity, intent);
		// The UserManager comes from loginLogic, so the list and any removals use the account
		// manager that LoginLogic created.
		users = loginLogic.createAccountManager(null);
		((ActivityControlHost) activity).setActivityControl(new PluginActivityControl(host) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				list = new LinearLayout(activity);
				list.setOrientation(LinearLayout.VERTICAL);
				activity.setContentView(list);
				// Views are built only here, when the activity creates the control; run itself
				// creates no views.
				showAccounts();
			}

			@Override
			public void onBackPressedControl() {
				JsonObject result = new JsonObject();
				try {
					JsonArray accounts = new JsonArray();
					// Names are re-read at back time, so accounts logged out during the session
					// are left out of the result.
					for (String name : names()) {
						accounts.put(name);
					}
					result.put("errno", 0);
					result.put("accounts", accounts);
				} catch (Exception ignored) {
				}
				((ActivityControlHost) activity).execCallback(result.toString());
				activity.finish();
			}
		});
	}

	/**
	 * A null from getUsernames becomes an empty array, so the loops handle an empty store without
	 * null checks.
	 */
	private String[] names() {
		String[] names = users.getUsernames();
		return names == null ? new String[0] : names;
	}

	private void showAccounts() {
		// Clearing first lets this method run again after each logout and rebuild from the current
		// names.
		list.removeAllViews();
		for (final String name : names()) {
			LinearLayout row = new LinearLayout(activity);
			TextView text = new TextView(activity);
			text.setText(name);
			row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			Button logout = new Button(activity);
			logout.setText("退出");
			logout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The local entry is removed before the logout request is sent, so the redraw
					// shows the account as gone whatever success flag comes back.
					users.removeUser(false, name);
					loginLogic.dispatchRequest(new LogoutCallback() {
						@Override
						public void onLogout(boolean success, String account) {
							// runOnUiThread runs at once on the UI thread and posts otherwise, so
							// the redraw always touches views from the UI thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showAccounts();
								}
							});
						}
					}, name);
				}
			});
			row.addView(logout);
			list.addView(row);
		}
	}
}
