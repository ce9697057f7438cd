/*
 * Shows the current account's nickname and head picture. On create it shows a loading TextView,
 * builds the account-info URL for the stored user name and fetches it on an AsyncTask.
 * onPostExecute shows the two fields, or the server's errmsg when there is no user object.
 * Pressing back hands the kept answer to the host callback and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.Launcher;
import com.qihoo.gamecenter.sdk.common.http.HttpHelper;
import com.qihoo.gamecenter.sdk.login.plugin.PluginActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;

import app.json.JsonObject;

/**
 * 个人资料（271）：向账号服务器查当前账号的昵称和头像并显示；返回时交服务器的应答。
 */
public class ProfileModule implements Launcher.LaunchCallback {
	/**
	 * Returned on back if the request has not finished yet or its answer did not parse.
	 */
	private String result = "{\"errno\":-1,\"errmsg\":\"no data\"}";

	@Override
	public void run(ActivityHost host, Intent intent) {
		final Activity activity = (Activity) host;
		((ActivityControlHost) activity).setActivityControl(new PluginActivityControl(host) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				final TextView text = new TextView(activity);
				text.setText("正在加载...");
				activity.setContentView(text);
				final String url = ProfileUtils.buildAccountInfoUrl(activity, LoginInfo.getUserName(), "m", "nickname,head_pic");
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						return HttpHelper.request(activity, url, null);
					}

					@Override
					protected void onPostExecute(String res) {
						try {
							// If the constructor throws, the failure text shows and result keeps
							// its earlier value.
							JsonObject json = new JsonObject(res);
							JsonObject user = json.optJSONObject("user");
							text.setText(user == null ? json.optString("errmsg", "")
									: user.optString("nickname", "") + "\n" + user.optString("head_pic", ""));
							// Only reached after a successful parse, so an error answer such as
							// errno 1 is still kept and returned on back.
							result = res;
						} catch (Exception e) {
							text.setText("加载失败");
						}
					}
				}.execute();
			}

			@Override
			public void onBackPressedControl() {
				((ActivityControlHost) activity).execCallback(result);
				activity.finish();
			}
		});
	}
}
