/*
 * Lazily created singleton holding one showing flag, false until setShowing changes it.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/**
 * 竞猜公告对话框是否在显示
 */
public class BulletinDialogManager {
	public static BulletinDialogManager instance;
	public boolean showing;

	public static synchronized BulletinDialogManager getInstance() {
		if (instance == null) {
			instance = new BulletinDialogManager();
		}
		return instance;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}
}
