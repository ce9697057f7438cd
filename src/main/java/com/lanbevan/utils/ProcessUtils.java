package com.lanbevan.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

	/** Whether a process of that name runs (the system lists only this app's own on newer Android). */
	public static boolean isProcessRunning(String processName) {
		ActivityManager am = (ActivityManager) AppContext.get().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (processName.equals(info.processName)) {
					return true;
				}
			}
		}
		return false;
	}
}
