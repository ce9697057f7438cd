package com.qihoo.gamecenter.sdk.suspend.common.config;

/*
 * 浮窗接口的固定参数
 */
public class FloatConfig {
	/** 个人中心接口的 sk 参数（接口版本） */
	public static int SK = 1;
}
