/*
 * Sends a login statistics request until one succeeds. sendLoginStat returns early when the page
 * type is empty or the preference flag says the request was already sent. Otherwise it builds a
 * GET URL from the page type, channel, hashed device id and two app ids on a new thread. Only a
 * JSON reply with status 1 sets the "login_stat_sended" flag, so every other outcome lets the next
 * call send again.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.json.JsonObject;
import com.qihoo.gamecenter.sdk.common.http.HttpHelper;
import com.qihoo.gamecenter.sdk.common.net.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsHelper;

public class LoginStatSender {
	private Context context;
	@SuppressWarnings("unused")
	private Intent intent;

	public LoginStatSender(Context context, Intent data) {
		this.context = context;
		intent = data;
	}

	public void sendLoginStat(final String pageType) {
		Logger.logVerbose("LoginStatSender", "sendStat Entry! from type :  " + pageType);
		// An empty or null page type sends nothing and leaves the flag unchanged.
		if (TextUtils.isEmpty(pageType)) {
			return;
		}
		
		boolean sendStat = isStatNotSent();
		if(!sendStat) {
			Logger.logVerbose("LoginStatSender", "need not send stat!");
			return;
		}

		// The flag is set only after a reply arrives, so calls made before then each send their
		// own request.
		new Thread() {
			public void run() {
				StringBuilder sb = new StringBuilder();
				sb.append("http://relation.gamebox.example/system/login?");
				String from = "from=" + SdkConfig.getFrom(context);
				sb.append(from).append("&");
				String pt = "pagetype=" + pageType;
				sb.append(pt).append("&");
				String mid = "mid=" + CryptoUtils.hash(DeviceUtil.getDeviceId(context));
				sb.append(mid).append("&");
				String appId = "appid=" + DeviceUtil.getAppId(context);
				sb.append(appId).append("&");
				String sdkVer = "sdkver=" + LoginModuleUtils.getAppId();
				sb.append(sdkVer);

				String url = sb.toString();
				Logger.logVerbose("LoginStatSender", "stat url: " + url);

				String res = HttpHelper.doGet(context, url, null);

				Logger.logVerbose("LoginStatSender", "stat res: " + res);
				try {
					// A reply that cannot be parsed lands in the catch, and a missing status reads
					// as -1; in both cases the flag stays unset.
					JsonObject json = new JsonObject(res);
					int status = json.optInt("status", -1);
					if (1 == status) {
						PrefsHelper.putString(context, "login_stat_sended", "true");
						Logger.logVerbose("LoginStatSender", "send stat ok save flag!");
					}
				} catch (Exception e) {
					Logger.logDebug("LoginStatSender", "send stat error!", e);
				}
			};
		}.start();
	}

	private boolean isStatNotSent() {
		String sent = PrefsHelper.getString(context, "login_stat_sended");
		// Only the exact string "true" counts as sent; an unset or other value means the request
		// is still due.
		if ("true".equals(sent)) {
			return false;
		}
		return true;
	}
}
