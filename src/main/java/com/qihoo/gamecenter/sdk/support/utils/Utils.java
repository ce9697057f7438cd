package com.qihoo.gamecenter.sdk.support.utils;

import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;

/*
 * 支持模块的通知
 */
public class Utils {
	/** 浮窗收到登录成功后，告知公告模块已登录 */
	public static void notifyLoginSuccess() {
		// Marks the competition bulletin manager as logged in, passing an empty string as the
		// second argument.
		CompetitionBulletinManager.getInstance().setLoginState(true, "");
	}
}
