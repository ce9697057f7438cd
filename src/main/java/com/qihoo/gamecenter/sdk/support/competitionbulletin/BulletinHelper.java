/*
 * Gate for opening bulletin pages. openBulletin requires both this singleton's flag and
 * BulletinCache's flag to be on. It then records the URL in BulletinCenter and opens it through
 * CompetitionBulletinManager with page_from "bulletin".
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;

/**
 * 竞猜公告的开关状态
 */
public class BulletinHelper {
	public static BulletinHelper instance;
	public boolean enabled = true;

	public static synchronized BulletinHelper getInstance() {
		if (instance == null) {
			instance = new BulletinHelper();
		}
		return instance;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** 公告页地址带有 bulletin=1 参数 */
	public static boolean isBulletinUrl(String url) {
		// Example: "a?bulletin=1" and "a?x=2&bulletin=1" match, and so does "a?bulletin=10", since
		// only a substring is checked.
		return url != null && (url.contains("?bulletin=1") || url.contains("&bulletin=1"));
	}

	/** 在网页层打开公告页，并记作最近的公告 */
	public static void openBulletin(Context context, String url) {
		if (!getInstance().enabled || !BulletinCache.getInstance().enabled) {
			return;
		}
		BulletinCenter.getInstance().lastUrl = url;
		CompetitionBulletinManager.openPage(context, url, "bulletin");
	}
}
