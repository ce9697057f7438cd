/*
 * Plain RelativeLayout subclass: its only constructor passes the Context through and adds no
 * behaviour.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 登录插件界面的根布局（随软键盘缩放）
 */
public class ResizeRelativeLayout extends RelativeLayout {
	public ResizeRelativeLayout(Context context) {
		super(context);
	}
}
