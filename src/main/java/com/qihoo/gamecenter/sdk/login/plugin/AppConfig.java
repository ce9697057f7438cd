/*
 * Static login-plugin values: appId is taken from DeviceUtil.getSdkVersion when the class loads,
 * and channel starts as "default".
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

/**
 * 登录插件的版本（请求里作为sdkver发送）和渠道
 */
public class AppConfig {
	public static String appId = DeviceUtil.getSdkVersion();
	public static String channel = "default";
}
