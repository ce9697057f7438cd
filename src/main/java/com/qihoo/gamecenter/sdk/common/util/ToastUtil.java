/*
 * Shows short messages in a custom-styled toast. Every helper passes through to showToast, which
 * builds a padded TextView, picks a vertical offset from the gravity and shows the toast; the
 * two-argument show defaults to the bottom.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.res.ResourceLoader;

public class ToastUtil {
	public static void showTopToast(Context context, String message) {
		showTopToastWithDuration(context, message, Toast.LENGTH_SHORT);
	}

	public static void showToastWithGravity(Context context, String message, int gravity){
		showToast(context, message, Toast.LENGTH_SHORT, gravity);
	}

	public static void showTopToastWithDuration(Context context, String message, int duration) {
		showToast(context, message, duration, Gravity.TOP);
	}

	public static void showBottomToast(Context context, String message) {
		showBottomToastWithDuration(context, message, Toast.LENGTH_SHORT);
	}

	public static void showBottomToastWithDuration(Context context, String message, int duration) {
		showToast(context, message, duration, Gravity.BOTTOM);
	}

	/**
	 * Does nothing for a null context or an empty message. Any exception while building or showing
	 * the toast is caught and logged, so callers never see the failure.
	 */
	public static void showToast(Context context, String message, int duration, int gravity) {
		CommonLog.logDebug("ToastUtil", "Going to toast: ", message);
		if ((context == null) || (TextUtils.isEmpty(message)))
			return;
		try {
			Toast toast = new Toast(context);
			int padding = DeviceUtil.dpToPx(context, 10.0F);
			TextView tv = new TextView(context);
			// 1 is Gravity.CENTER_HORIZONTAL.
			tv.setGravity(1);
			tv.setTextColor(-15688484);
			tv.setBackgroundDrawable(ResourceLoader.getDrawable(context, "", -1073741810));
			tv.setPadding(padding * 3, DeviceUtil.dpToPx(context, 5.0F), padding * 3, DeviceUtil.dpToPx(context, 8.0F));
			// Unit 0 is pixels, so the value from DeviceUtil.dpToFloat is taken as a pixel size.
			tv.setTextSize(0, DeviceUtil.dpToFloat(context, 13.3F));
			toast.setView(tv);
			tv.setText(message);
			// TOP sits 80 dp from the top edge. BOTTOM sits a fifth of the screen height up, for
			// example 384 px on a 1920-px-high screen, and any other gravity gets no offset.
			toast.setGravity(gravity, 0,
					gravity == Gravity.TOP ? DeviceUtil.dpToPx(context, 80.0F) :
					gravity == Gravity.BOTTOM ? context.getResources().getDisplayMetrics().heightPixels / 5 : 0);
			toast.setDuration(duration);
			toast.show();
		} catch (Throwable t) {
			t.printStackTrace();
			CommonLog.logDebug("ToastUtil", "Going111: ", t.getMessage());
		}
	}

	public static void show(Context context, String message) {
		showBottomToast(context, message);
	}

	public static void show(Context context, String message, int duration, int gravity) {
		showToast(context, message, duration, gravity);
	}
}
