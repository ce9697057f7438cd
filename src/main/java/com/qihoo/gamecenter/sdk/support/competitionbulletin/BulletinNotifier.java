/*
 * Lazily created singleton holding one on/off flag, true until setEnabled changes it.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/**
 * 竞猜公告的开关状态
 */
public class BulletinNotifier {
	public static BulletinNotifier instance;
	public boolean enabled = true;

	public static synchronized BulletinNotifier getInstance() {
		if (instance == null) {
			instance = new BulletinNotifier();
		}
		return instance;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
