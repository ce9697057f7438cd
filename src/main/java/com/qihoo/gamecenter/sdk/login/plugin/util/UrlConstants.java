/*
 * Takes UrlConfig.BASE_URL's value once, when this class initializes, and does not follow later
 * changes.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * 登录插件接口的主机（与UrlConfig.BASE_URL、UrlConstants.API_HOST、LoginConfig.API_HOST同一个值）
 */
public class UrlConstants {
	public static String API_HOST = UrlConfig.BASE_URL;
}
