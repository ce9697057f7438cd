/*
 * Personal-center endpoint built from the shared API host when the class loads.
 */
package com.qihoo.gamecenter.sdk.suspend.common.url;

import com.qihoo.gamecenter.sdk.login.plugin.util.UrlConstants;

/*
 * 浮窗接口地址
 */
public class FloatUrls {
	public static String PERSONAL_INFO_URL = UrlConstants.API_HOST + "/popup/personal";
}
