/*
 * Routes support-module requests. execute hands every call to Matrix.invokeActivity, while
 * startOutSDK picks a layer by function code and runs it on the given host. onSdkStart stores the
 * game Activity in a shared static field, which ActivityLauncher later reads to place post-login
 * overlays. It then starts the init-config request, the certificate update, the plugin host API
 * and the floating-window check, passing the application context to all but the first.
 */
package com.qihoo.gamecenter.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.bbs.WapPageLayer;
import com.qihoo.gamecenter.sdk.support.cert.HttpsCertUpdater;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginHelper;
import com.qihoo.gamecenter.sdk.support.init.GameInitTask;
import com.qihoo.gamecenter.sdk.suspend.check.FloatAppChecker;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginActivity;
import com.qihoo.gamecenter.sdk.support.popup.QuitDialogLayer;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.SpeedupLayer;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalCenterLayer;

/**
 * 支持模块的界面：网页 2049，退出对话框 2050，浮窗加速 2068 与个人中心 2081，游戏联盟插件 2088；
 * 以及SDK启动时支持模块要做的事
 */
public class SupportDispatcher implements IDispatcher {
	/** 游戏的 Activity（登录后的浮层放在它上面） */
	public static Activity gameActivity;

	/** SDK启动：初始化配置、HTTPS证书更新、插件的宿主接口、浮窗 */
	public static void onSdkStart(Activity activity) {
		// Set first so later readers see the current game Activity; a second onSdkStart replaces
		// the earlier one.
		gameActivity = activity;
		GameInitTask.requestInitConfig(activity);
		HttpsCertUpdater.updateIfNeeded(activity.getApplicationContext());
		GameUnionPluginHelper.initHostApi(activity.getApplicationContext());
		FloatAppChecker.getInstance().init2(activity.getApplicationContext(), activity);
	}

	@Override
	public void execute(Context ctx, int functionCode, Intent param, IDispatcherCallback callBack) {
		// functionCode is not passed on; only the context, intent and callback reach Matrix.
		Matrix.invokeActivity(ctx, param, callBack);
	}

	@Override
	public void startOutSDK(ActivityHost activityHost, int functionCode, Intent intent) {
		LayerLauncher.LaunchCallback layer;
		switch (functionCode) {
		case 2049:
			layer = new WapPageLayer();
			break;
		case 2050:
			layer = new QuitDialogLayer();
			break;
		case 2068:
			layer = new SpeedupLayer();
			break;
		case 2081:
			layer = new PersonalCenterLayer();
			break;
		case 2088:
			layer = new GameUnionPluginActivity();
			break;
		default:
			// Codes other than the five listed return without creating a layer, so the host's
			// content is left as it was.
			return;
		}
		// The caller's intent reaches the chosen layer unchanged.
		layer.run(activityHost, intent);
	}
}
