/*
 * After login, starts the notice request, a per-user config request whose result goes into
 * SysMsgConfig, and the event overlay built from the cached init data. The hd object from that
 * data goes to PlanningManager, and its direct_url is stored in BulletinCenter for
 * CompetitionBulletinManager.show.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.support.SupportDispatcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinCenter;
import com.qihoo.gamecenter.sdk.support.config.SysMsgConfig;
import com.qihoo.gamecenter.sdk.support.notice.NoticeManager;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.popup.UserConfigTask;

import app.json.JsonObject;

/**
 * 登录成功后启动其他模块：公告浮层，用户配置（消息查询间隔、论坛，存入 SysMsgConfig），
 * 以及初始化配置里的活动（hd）浮层；活动浮层结束后开始查询系统消息。
 * 浮层放在游戏的 Activity 上（登录界面随后就关闭了）。
 */
public class ActivityLauncher {
	public void launch(final Context context, Intent intent, Object callback) {
		Activity game = SupportDispatcher.gameActivity;
		// Falls back to the passed context when onSdkStart has not stored a game Activity.
		Context host = game != null ? game : context;
		CommonLog.logDebug("ActivityLauncher", "post-login modules: ", intent);
		String uid = CookieStore.getUserId();
		// The notice is requested even with a null or empty uid; only the user config request
		// needs one.
		NoticeManager.getInstance(host).requestNotice(uid);
		if (!TextUtils.isEmpty(uid)) {
			new UserConfigTask(context, new BaseHttpTask.Callback() {
				@Override
				public void onResult(int code, String msg, Object result) {
					// The result is cast without checking code; setUserConfig ignores a null
					// result or a nonzero errorCode.
					SysMsgConfig.setUserConfig(context, (UserConfigTask.UserConfig) result);
				}
			}).execute(uid);
		}

		JsonObject init = JsonUtils.parse(SharedPrefsUtil.getString(context, "game_base_init_data_json"));
		JsonObject hd = init == null ? null : init.optJSONObject("hd");
		JsonObject data = new JsonObject();
		// Example: init data without hd gives data = {"has_hd":false} and leaves BulletinCenter
		// unchanged.
		data.put("has_hd", hd != null);
		if (hd != null) {
			data.put("hd", hd);
			BulletinCenter.getInstance().lastUrl = hd.optString("direct_url");
		}
		JsonObject entity = new JsonObject();
		// A missing intent or a missing screen_orientation extra gives portrait (false).
		entity.put("isLandscape", intent != null && intent.getBooleanExtra("screen_orientation", false));
		entity.put("data", data);
		PlanningManager.getInstance(host).showPlanning(uid, entity, host);
	}
}
