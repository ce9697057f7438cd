/*
 * Holds a static result-format flag and pins an activity's font scale back to 1.0.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * 登录界面的字号，以及登录结果的格式开关
 */
public class FontSizeUtil {
	/** true：结果为 {"errno":..,"data":..}（QihooHelper读这种）；false：{"error_code":..} */
	public static boolean useErrnoFormat = true;

	/** 登录界面不随系统字号放大 */
	public static void applyFontSize(Activity activity) {
		Configuration config = activity.getResources().getConfiguration();
		// Only a differing scale is rewritten, so 1.3 becomes 1.0; at 1.0 nothing is updated.
		if (config.fontScale != 1.0f) {
			config.fontScale = 1.0f;
			activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
		}
	}
}
