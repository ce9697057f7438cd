/*
 * Constant statistics event names for login success and floating-icon display; the string value,
 * not the field name, is what gets reported.
 */
package com.qihoo.gamecenter.sdk.common.stat;

/**
 * 统计事件名
 */
public class StatConstants {
	public static final String EVENT_LOGIN_OK = "login_ok";
	public static final String EVENT_LOGIN_OK_SWITCH_D = "login_ok_switch_d";
	public static final String EVENT_LOGIN_OK_SWITCH_B = "login_ok_switch_b";
	public static final String FLOAT_ICON_MENU_SHOW_EVENT = "float_icon_menu_show";
	public static final String FLOAT_ICON_SHOW = "float_icon_show";
}
