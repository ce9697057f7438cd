/*
 * SimpleLoginHandler subclass whose constructor ignores its Context, so launching behaves exactly
 * like the parent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.handler;

import android.content.Context;

/**
 * 与SimpleLoginHandler相同：在容器界面里登录
 */
public class PluginLoginHandler extends SimpleLoginHandler {
	public PluginLoginHandler(Context context) {
	}
}
