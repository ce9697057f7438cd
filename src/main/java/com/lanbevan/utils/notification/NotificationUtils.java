/*
 * Posts the update download's notification. showProgress and showResult both notify under
 * NOTIFICATION_ID, so the result replaces the progress entry rather than adding a second one. Both
 * build through builder, which on Android 8 and later first registers a low-importance channel.
 */
package com.lanbevan.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The one notification of the update download: its progress, then its result.
 */
public class NotificationUtils {

	public static final int NOTIFICATION_ID = 0x360;
	public static final String CHANNEL_ID = "update_download";

	public static void showProgress(Context context, String title, int progress, long max) {
		// The same value is the percentage text and the bar position against max, which is cast to
		// int; setOnlyAlertOnce keeps repeated updates silent.
		Notification.Builder b = builder(context, title)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentText(progress + "%")
				.setProgress((int) max, progress, false)
				.setOngoing(true)
				.setOnlyAlertOnce(true);
		manager(context).notify(NOTIFICATION_ID, b.build());
	}

	public static void showResult(Context context, String title, boolean success) {
		Notification.Builder b = builder(context, title)
				.setSmallIcon(success ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_notify_error)
				.setContentText(success ? "Download complete" : "Download failed")
				.setAutoCancel(true);
		manager(context).notify(NOTIFICATION_ID, b.build());
	}

	private static NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification.Builder builder(Context context, String title) {
		// Before API 26 there are no channels, so the one-argument builder is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return new Notification.Builder(context).setContentTitle(title);
		}
		// Android accepts recreating an existing channel id, so this runs on every build.
		manager(context).createNotificationChannel(
				new NotificationChannel(CHANNEL_ID, "Update", NotificationManager.IMPORTANCE_LOW));
		return new Notification.Builder(context, CHANNEL_ID).setContentTitle(title);
	}
}
