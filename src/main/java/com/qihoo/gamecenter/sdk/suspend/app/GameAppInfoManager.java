/*
 * Returns app info only for the running app's own package, taking the app id from DeviceUtil. Any
 * other, empty or null package yields null.
 */
package com.qihoo.gamecenter.sdk.suspend.app;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

/*
 * 游戏的应用信息：只有本应用自己的包有 appid（清单中的配置）
 */
public class GameAppInfoManager {
	public static GameAppInfo getAppInfo(Context context, String pkg) {
		if (context == null || TextUtils.isEmpty(pkg) || !pkg.equals(context.getPackageName())) {
			return null;
		}
		GameAppInfo info = new GameAppInfo();
		info.packageName = pkg;
		info.appId = DeviceUtil.getAppId(context);
		return info;
	}
}
