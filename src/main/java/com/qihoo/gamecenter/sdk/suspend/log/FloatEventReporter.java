/*
 * Sends a stat event tagged with the package name, using an empty string for a null name; a null
 * context skips the report.
 */
package com.qihoo.gamecenter.sdk.suspend.log;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.stat.StatReporter;

import java.util.HashMap;

/*
 * 浮窗菜单项的展示、点击统计
 */
public class FloatEventReporter {
	public static void report(String event, String pkgname, Context context) {
		if (context == null) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pkgname", pkgname == null ? "" : pkgname);
		StatReporter.report(context, event, map);
	}
}
