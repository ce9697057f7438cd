package org.cocos2dx.lua;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Notch (display cutout) check for DeviceInfo.isNotchScreen. Uses the activity DeviceInfo.init
 * keeps. Android reports cutouts from API 28 on; earlier versions answer false.
 */
public class NotchScreenUtils {

	public static boolean hasNotchScreen() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || DeviceInfo.mActivity == null) {
			return false;
		}
		View decor = DeviceInfo.mActivity.getWindow().getDecorView();
		WindowInsets insets = decor.getRootWindowInsets();
		return insets != null && insets.getDisplayCutout() != null;
	}
}
