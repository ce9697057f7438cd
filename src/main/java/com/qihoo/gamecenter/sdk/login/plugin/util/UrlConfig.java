/*
 * BASE_URL is a mutable static, and LoginTask reads it on every request.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * 登录插件接口的主机（与UrlConfig.BASE_URL、UrlConstants.API_HOST、LoginConfig.API_HOST同一个值）
 */
public class UrlConfig {
	public static String BASE_URL = "https://login.api.example";
}
