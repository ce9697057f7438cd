/*
 * Starts the push SDK with the app's package name and the bid from ConfigUtil, only when
 * SdkConfig.isEnabled("", true) passes and the bid is non-empty; debug mode is switched on, and
 * init exceptions are printed, not thrown.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.cloudplay.messagesdk.MessageSDK;

/**
 * 类描述：推送SDK工具
 */
public class MessageSdkHelper {
	
	/**
	 * 初始化推送SDK
	 * @param ctx
	 */
	public static void initMessageSdk(Context ctx) {
		if (!SdkConfig.isEnabled("", true)) {
			return;
		}
		String pkg = DeviceUtil.getPackageName(ctx);
		String bid = ConfigUtil.getBid(ctx);
		if (TextUtils.isEmpty(bid)) {
			SdkLog.log("BID不能为空，请检查配置信息是否错误");
			return;
		}
		try {
			SdkLog.log("MessageSDK.init(pkgname,bid):pkg="+pkg+",bid="+bid);
			MessageSDK.init(pkg,bid).setDebug(true);
			SdkLog.log("MessageSDK.init(pkgname,bid) end");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
