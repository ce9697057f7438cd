/*
 * Keeps the login state in a lazily created singleton and opens bulletin pages in the web layer.
 * show reads the URL remembered in BulletinCenter and either toasts that there is no event or
 * starts ContainerActivity with function code 2049. openPage is also the path
 * BulletinHelper.openBulletin takes.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;

/**
 * 竞猜公告：记录登录状态
 */
public class CompetitionBulletinManager {
	public static CompetitionBulletinManager instance;
	public boolean loggedIn;
	public String loginMessage;

	public static synchronized CompetitionBulletinManager getInstance() {
		if (instance == null) {
			instance = new CompetitionBulletinManager();
		}
		return instance;
	}

	public void setLoginState(boolean loggedIn, String msg) {
		this.loggedIn = loggedIn;
		this.loginMessage = msg;
	}

	/** 登录被取消 */
	public void notifyCancel(boolean loggedIn, String msg) {
		// A cancel is recorded exactly like any other login state change.
		setLoginState(loggedIn, msg);
	}

	public void reset() {
		loggedIn = false;
		loginMessage = null;
	}

	/** 打开最近的活动公告（活动浮层或公告链接给出的地址），没有时提示 */
	public void show(Context context, String from) {
		String url = BulletinCenter.getInstance().lastUrl;
		// Covers both null, after BulletinCenter.reset, and an empty direct_url stored by
		// ActivityLauncher.
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showBottomToast(context, "暂无活动");
			return;
		}
		openPage(context, url, from);
	}

	/** 网页层（ContainerActivity 2049） */
	static void openPage(Context context, String url, String from) {
		Intent intent = new Intent();
		intent.putExtra("function_code", 2049);
		intent.putExtra("page_url", url);
		intent.putExtra("page_from", from);
		// The class is resolved by name within the context's own package.
		intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		// Required because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
