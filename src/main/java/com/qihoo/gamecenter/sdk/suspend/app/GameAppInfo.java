/*
 * Holds a package name and an app id, as filled by GameAppInfoManager.
 */
package com.qihoo.gamecenter.sdk.suspend.app;

/*
 * 游戏的应用信息
 */
public class GameAppInfo {
	public String packageName;
	public String appId;

	public String getAppId() {
		return appId;
	}
}
