/*
 * Shows a confirmation screen for the account named in the intent's login_name: one line of text
 * and an OK button. OK and back both go through the same static finish helper. It builds the errno
 * 0 result, sends it through execCallback and closes the activity.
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

import app.json.JsonObject;

/**
 * 指定账号（login_name）登录完成的确认页（269），确认或返回后交 {"errno":0,"login_name":..}
 */
public class ExitModule implements Launcher.LaunchCallback {
	@Override
	public void run(final ActivityHost host, Intent intent) {
		final Activity activity = (Activity) host;
		// Read once in run and captured by the control, so both exits report the same account.
		final String account = intent.getStringExtra("login_name");
		((ActivityControlHost) activity).setActivityControl(new PluginActivityControl(host) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				LinearLayout root = new LinearLayout(activity);
				root.setOrientation(LinearLayout.VERTICAL);
				TextView text = new TextView(activity);
				// A missing login_name shows as an empty name rather than the text "null".
				text.setText("已登录账号：" + (account == null ? "" : account));
				root.addView(text);
				Button ok = new Button(activity);
				ok.setText("确定");
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish(activity, account);
					}
				});
				root.addView(ok);
				activity.setContentView(root);
			}

			@Override
			public void onBackPressedControl() {
				finish(activity, account);
			}
		});
	}

	/**
	 * A null account becomes "" in the result, so the login_name key is always present.
	 */
	private static void finish(Activity activity, String account) {
		JsonObject result = new JsonObject();
		// put is wrapped because the JSON library declares it may throw; whatever was added before
		// a failure is still sent.
		try {
			result.put("errno", 0);
			result.put("login_name", account == null ? "" : account);
		} catch (Exception ignored) {
		}
		((ActivityControlHost) activity).execCallback(result.toString());
		activity.finish();
	}
}
