/*
 * Looks up an installed package's versionCode, treating any lookup failure as 0, and forwards
 * network-type queries to DeviceUtil.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

/*
 * 系统信息：应用版本号、网络类型
 */
public class SystemUtils {
	/** 未安装时返回0 */
	public static int getAppVersionCode(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (Throwable e) {
			return 0;
		}
	}

	public static int getNetworkType(Context context) {
		return DeviceUtil.getNetworkType(context);
	}
}
