/*
 * Requests sensor-driven landscape or portrait on the given Activity, so the screen can flip
 * within that orientation; a null Activity is ignored.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/*
 * 按横竖屏设置界面方向
 */
public class OrientationUtils {
	public static void setOrientation(boolean landscape, Activity activity) {
		if (activity == null) {
			return;
		}
		activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
}
