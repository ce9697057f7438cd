/*
 * Launch callback that asks the runtime to collect garbage, reads device memory info, and shows
 * the available memory as the Activity's whole content view.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;

/**
 * 浮窗“加速”（function_code 2068）：回收本进程的空闲内存，显示设备可用内存
 */
public class SpeedupLayer implements LayerLauncher.LaunchCallback {
	public TextView resultView;

	@Override
	public void run(ActivityHost host, Intent intent) {
		// Assumes the host is an Activity; any other host throws ClassCastException.
		Activity activity = (Activity) host;
		Runtime.getRuntime().gc();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		resultView = new TextView(activity);
		resultView.setGravity(Gravity.CENTER);
		resultView.setTextColor(Color.BLACK);
		resultView.setBackgroundColor(Color.WHITE);
		// Shifting right by 20 converts bytes to whole MiB; for example, 3221225472 >> 20 = 3072.
		resultView.setText("加速完成，可用内存 " + (info.availMem >> 20) + " MB");
		activity.setContentView(resultView);
	}
}
