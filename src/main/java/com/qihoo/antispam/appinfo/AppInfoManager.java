/*
 * Reads facts about installed apps and this process from the package and activity services.
 * getInstance makes a new instance each call; nothing is cached, so each query lists the installed
 * packages again through installed(). Results come back in the small holders Packages, AppStats
 * with its Stat, and AppState.
 */
package com.qihoo.antispam.appinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装应用的信息：包名表、最近一次安装或更新的时间、本应用的进程状态、概要
 */
public class AppInfoManager {
	public static class Packages {
		private final List<String> names;

		Packages(List<String> names) {
			this.names = names;
		}

		public List<String> getPackageList() {
			return names;
		}
	}

	public static class Stat {
		private final long value;

		Stat(long value) {
			this.value = value;
		}

		public long getValue() {
			return value;
		}
	}

	public static class AppStats {
		private final Stat latest;

		AppStats(Stat latest) {
			this.latest = latest;
		}

		public Stat getLatest() {
			return latest;
		}
	}

	public static class AppState {
		private final int stateValue;

		AppState(int stateValue) {
			this.stateValue = stateValue;
		}

		/** ActivityManager的进程重要度（100 前台） */
		public int getStateValue() {
			return stateValue;
		}
	}

	private final Context context;

	private AppInfoManager(Context context) {
		// Keeping the application context means no Activity passed in is retained by this object.
		this.context = context.getApplicationContext();
	}

	public static AppInfoManager getInstance(Context context) {
		return new AppInfoManager(context);
	}

	private List<PackageInfo> installed() {
		// Flags 0 asks for no optional sections such as signatures or permissions.
		return context.getPackageManager().getInstalledPackages(0);
	}

	public Packages getPackageInfo() {
		List<String> names = new ArrayList<>();
		for (PackageInfo pi : installed()) {
			names.add(pi.packageName);
		}
		return new Packages(names);
	}

	/** 最近一次安装或更新的时间（毫秒） */
	public AppStats getAppStats() {
		long latest = 0;
		for (PackageInfo pi : installed()) {
			// Takes the later of both times per package, e.g. installed at 1000 and updated at
			// 5000 counts 5000; with no packages the result stays 0.
			latest = Math.max(latest, Math.max(pi.firstInstallTime, pi.lastUpdateTime));
		}
		return new AppStats(new Stat(latest));
	}

	public AppState getAppState() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				// Only this process's own entry is used; if the list lacks it or the service is
				// missing, 0 is reported.
				if (p.pid == Process.myPid()) {
					return new AppState(p.importance);
				}
			}
		}
		return new AppState(0);
	}

	/** "应用总数,系统应用数" */
	public String getSummary() {
		int all = 0;
		int system = 0;
		for (PackageInfo pi : installed()) {
			all++;
			// A package counts as system when its FLAG_SYSTEM bit is set; e.g. 120 apps of which
			// 80 are system give "120,80".
			if (pi.applicationInfo != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				system++;
			}
		}
		return all + "," + system;
	}
}
