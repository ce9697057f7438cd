/*
 * A mutable public static flag; it reads false until some code assigns it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * 插件模式配置。普通应用不在插件模式。
 */
public class PluginBaseConfig {
	public static boolean isPluginMode = false;
}
