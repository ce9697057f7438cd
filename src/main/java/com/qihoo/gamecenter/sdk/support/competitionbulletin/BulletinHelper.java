package com.qihoo.gamecenter.sdk.support.competitionbulletin;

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
}
