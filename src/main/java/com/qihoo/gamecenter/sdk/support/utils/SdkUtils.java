/*
 * Reads the WeChat app id stored in preferences under share_weixin_appid, and checks connectivity,
 * showing a bottom toast when offline.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsHelper;

/*
 * 微信 appid（初始化配置下发）与网络检查
 */
public class SdkUtils {
	public static String getWeixinAppKey(Context context) {
		return PrefsHelper.getString(context, "share_weixin_appid");
	}

	/** 无网络时提示 toastIfNot */
	public static boolean isNetworkAvailable(Context context, String toastIfNot) {
		if (NetworkUtils.isNetworkConnected(context)) {
			return true;
		}
		// The toast appears only on the offline path; the connected path returns true silently.
		ToastUtil.showBottomToast(context, toastIfNot);
		return false;
	}
}
