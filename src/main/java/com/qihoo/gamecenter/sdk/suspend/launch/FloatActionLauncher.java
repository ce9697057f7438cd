/*
 * Static entry points for floating-menu actions. Red tips become FloatAppChecker's message, the
 * personal center opens ContainerActivity with function code 2081, the live room only shows a
 * toast, and the live-watching state is stored in shared preferences.
 */
package com.qihoo.gamecenter.sdk.suspend.launch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.RemoteException;

import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.suspend.check.FloatAppChecker;

/*
 * 浮窗菜单打开的页面：个人中心（ContainerActivity 2081）、直播、红点提示
 */
public class FloatActionLauncher {

	/** 红点提示文字显示在浮窗图标上 */
	public static void launch(Context context, String redTip) {
		FloatAppChecker.getInstance().showMessage(redTip);
	}

	public static void openPersonalCenter(Context context, String pkg, boolean fromPlugin) throws RemoteException {
		Intent intent = new Intent();
		intent.putExtra("function_code", 2081);
		intent.putExtra("pkg_name", pkg);
		intent.putExtra("from_plugin", fromPlugin);
		// True when the current configuration is landscape, so the container can match the game's
		// orientation.
		intent.putExtra("screen_orientation",
				context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		// Needed because the given context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 直播服务不在本工程中：提示暂无直播 */
	public static void openLiveRoom(Context context, String pkg, boolean fromPlugin) {
		ToastUtil.showBottomToast(context, "暂无直播");
	}

	public static void setLiveState(Context context, boolean watching) {
		SharedPrefsUtil.putBoolean(context, "float_live_watching", watching);
	}
}
