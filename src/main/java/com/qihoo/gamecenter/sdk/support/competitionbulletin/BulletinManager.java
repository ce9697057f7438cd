/*
 * Singleton flag telling whether the event overlay is up; onPlanningShown sets it, while
 * onPlanningDismissed and release both clear it.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

/**
 * 活动浮层是否在显示：显示期间公告不弹出
 */
public class BulletinManager {
	public static BulletinManager instance;
	public boolean planningShowing;

	public static synchronized BulletinManager getInstance() {
		if (instance == null) {
			instance = new BulletinManager();
		}
		return instance;
	}

	public void onPlanningShown() {
		planningShowing = true;
	}

	public void onPlanningDismissed() {
		planningShowing = false;
	}

	public void release() {
		planningShowing = false;
	}
}
