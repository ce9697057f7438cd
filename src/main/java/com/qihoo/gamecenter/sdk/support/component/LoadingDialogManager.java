/*
 * Enum singleton owning at most one ProgressDialog and its dismiss listener. show closes any
 * previous dialog first and reports it as not canceled; a user cancel goes through dismiss(true).
 * Call setOnDismissListener after show, because show's own dismiss consumes the listener set
 * before it.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/*
 * 全局唯一的加载对话框；关闭时通知监听者是否为用户取消
 */
public enum LoadingDialogManager {
	INSTANCE;

	public interface OnDismissListener {
		void onDismiss(boolean canceled);
	}

	private ProgressDialog dialog;
	private OnDismissListener listener;

	public LoadingDialogManager show(Context context, String msg, boolean cancelable) {
		dismiss(false);
		try {
			dialog = new ProgressDialog(context);
			dialog.setMessage(msg);
			dialog.setCancelable(cancelable);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					dismiss(true);
				}
			});
			dialog.show();
		} catch (Throwable e) {
			// 非Activity的context无法显示对话框
			dialog = null;
		}
		return this;
	}

	public LoadingDialogManager setOnDismissListener(OnDismissListener l) {
		this.listener = l;
		return this;
	}

	public void dismiss(boolean canceled) {
		ProgressDialog d = dialog;
		OnDismissListener l = listener;
		// Both fields are cleared before closing and notifying, so a listener fires once and is
		// dropped, and a listener that calls show again starts from a clean state.
		dialog = null;
		listener = null;
		if (d != null && d.isShowing()) {
			try {
				d.dismiss();
			} catch (Throwable ignore) {
			}
		}
		if (l != null) {
			l.onDismiss(canceled);
		}
	}
}
