/*
 * Singleton remembering one page URL for CompetitionBulletinManager.show.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/**
 * 已打开过的公告地址
 */
public class BulletinCenter {
	public static BulletinCenter instance;
	/**
	 * Set by openBulletin and ActivityLauncher; reset sets it back to null.
	 */
	public String lastUrl;

	public static synchronized BulletinCenter getInstance() {
		if (instance == null) {
			instance = new BulletinCenter();
		}
		return instance;
	}

	public void reset() {
		lastUrl = null;
	}
}
