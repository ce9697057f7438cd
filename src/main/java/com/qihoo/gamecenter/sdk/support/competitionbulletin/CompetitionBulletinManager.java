package com.qihoo.gamecenter.sdk.support.competitionbulletin;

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
}
