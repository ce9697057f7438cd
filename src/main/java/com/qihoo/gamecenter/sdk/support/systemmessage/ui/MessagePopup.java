/*
 * Shows one SystemMessage at a time in an AlertDialog, hosted either in an overlay window or on
 * the game Activity. Pressing the positive button marks the message read and saves its id through
 * SystemMessageManager. Any dismissal passes the message to the PopupListener. show closes the
 * current dialog first, so only the latest message is tracked in the dialog and message fields.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.support.SupportDispatcher;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import java.util.Collections;

/**
 * 弹出一条系统消息；点“知道了”标记为已读，关闭时通知监听者
 */
public class MessagePopup {

	public interface PopupListener {
		void onMessageClosed(SystemMessage msg);
	}

	private PopupListener listener;
	private AlertDialog dialog;
	private SystemMessage message;

	public void setPopupListener(PopupListener listener) {
		this.listener = listener;
	}

	public void show(final Context context, final SystemMessage msg) {
		dismiss();
		message = msg;
		// 不能用悬浮窗时放在游戏的 Activity 上
		boolean overlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(context);
		Activity game = SupportDispatcher.gameActivity;
		// With overlay permission on API 26 or later, the given context hosts the dialog.
		// Otherwise the game Activity hosts it, unless that Activity is missing or finishing, in
		// which case the given context is used.
		dialog = new AlertDialog.Builder(overlay || game == null || game.isFinishing() ? context : game)
				.setTitle(msg.title)
				.setMessage(msg.content)
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						msg.read = true;
						SystemMessageManager.getInstance(context).saveReadedMsgIds(Collections.singleton(msg.msgId));
					}
				})
				.create();
		if (overlay && dialog.getWindow() != null) {
			// 应用上下文只能用应用内浮层
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// The identity check keeps the dismissal of a replaced dialog from clearing the
				// newer dialog's fields. The listener is still told that the old message closed.
				if (dialog == d) {
					dialog = null;
					message = null;
				}
				if (listener != null) {
					listener.onMessageClosed(msg);
				}
			}
		});
		dialog.show();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public SystemMessage getMessage() {
		return message;
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
