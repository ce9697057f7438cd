/*
 * Lazily created singleton holding one on/off flag that openBulletin checks.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/**
 * 竞猜公告的开关状态
 */
public class BulletinCache {
	public static BulletinCache instance;
	/**
	 * Starts true; openBulletin does nothing while it is false.
	 */
	public boolean enabled = true;

	public static synchronized BulletinCache getInstance() {
		if (instance == null) {
			instance = new BulletinCache();
		}
		return instance;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
