/*
 * Logs a server error, converts errno to an int and hands it with the message to DeviceUtil. It
 * separately reports a login duration as a string-valued event.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

import java.util.HashMap;

/**
 * 服务器错误的提示和登录耗时的上报
 */
public class ErrorDialogHelper {
	private static final String TAG = "ErrorDialogHelper";

	public static void reportLoginCost(Context context, long cost) {
		HashMap map = new HashMap();
		map.put("cost", String.valueOf(cost));
		DeviceUtil.onEvent(context, "360sdk_login_cost", map);
	}

	/** 提示服务器返回的错误；exit为true时关闭当前界面 */
	public static void showErrorDialog(Context context, String errno, String url, String msg, boolean exit) {
		Logger.logError(TAG, "errno ", errno, " url ", url, " msg ", msg);
		int code = -1;
		try {
			// A null or non-numeric errno such as "abc" leaves code at -1.
			code = Integer.parseInt(errno);
		} catch (NumberFormatException ignored) {
		}
		DeviceUtil.showErrorMessage(context, code, msg, exit);
	}
}
