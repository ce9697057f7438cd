/*
 * Callback that decides from package name, menu key and return code whether a result passes.
 */
package com.qihoo.gamecenter.sdk.suspend.stat.report.filter;

/*
 * 按包名、菜单项和返回码筛选结果
 */
public interface ResultFilter {
	boolean accept(String pkgname, String key, int retcode);
}
