/*
 * Takes the post-login module launch request and only logs the incoming intent through SocialLog;
 * it starts nothing and leaves the context unused.
 */
package com.qihoo.gamecenter.sdk.social.init;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.social.config.SocialLog;

/**
 * 插件模式下登录后的模块启动。本应用不在插件模式（PluginBaseConfig.isPluginMode为false），
 * 没有插件宿主，这里只记录日志。
 */
public class ModuleLauncher {
	public static void launch(Context context, Intent intent) {
		SocialLog.log("ModuleLauncher", "launch in plugin mode: ", intent);
	}
}
