/*
 * Carries a package name and a timestamp string; setPackageName writes the pkgname field that
 * getPkgname reads.
 */
package com.qihoo.gamecenter.sdk.suspend.app;

/*
 * 浮窗所属的游戏包
 */
public class PackageBean {
	public String pkgname;
	public String timestamp;

	public String getPkgname() {
		return pkgname;
	}

	public void setPackageName(String pkgname) {
		this.pkgname = pkgname;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
