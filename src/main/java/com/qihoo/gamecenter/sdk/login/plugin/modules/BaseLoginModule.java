/*
 * Abstract exit point for login screens: subclasses decide where a finished result string or a
 * cancellation goes, given the container activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;

/**
 * 登录界面的结果出口：登录完成或取消时由界面调用，子类决定把结果交给谁。
 */
public abstract class BaseLoginModule {
	/** 打开登录界面的Intent（带着调用方的参数） */
	public Intent loginData;

	public abstract void onLoginResult(Activity container, String result);

	public abstract void onLoginCancel(Activity container);
}
