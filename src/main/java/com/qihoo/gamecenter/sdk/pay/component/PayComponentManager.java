/*
 * Keeps one shared progress dialog for the pay flow. show reuses it while the activity stays the
 * same and rebuilds it for a new one. dismiss forgets it. setReadyCallback closes it and tells the
 * callback whether it had been open.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The pay flow's one progress dialog: a message shown while a request runs.
 */
public enum PayComponentManager {
	INSTANCE;

	public interface ReadyCallback {
		void onReady(boolean isConfirmed);
	}

	public Dialog dialog;
	public TextView messageView;

	public void show(Activity activity, String message) {
		// A finishing or absent activity gets no dialog, and any previous one stays as it is.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// A dialog belongs to the activity it was built with, so a different owner means
		// dismissing and rebuilding.
		if (dialog == null || dialog.getOwnerActivity() != activity) {
			dismiss();
			dialog = new Dialog(activity);
			dialog.setOwnerActivity(activity);
			dialog.setCancelable(false);
			messageView = new TextView(activity);
			messageView.setGravity(Gravity.CENTER);
			messageView.setPadding(40, 40, 40, 40);
			messageView.setTextColor(0xFF333333);
			messageView.setBackgroundColor(0xFFFFFFFF);
			dialog.setContentView(messageView);
		}
		messageView.setText(message);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void showProgress(Activity activity, String message) {
		show(activity, message);
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when already hidden, so the next show builds a fresh dialog.
		dialog = null;
	}

	/** The prefetch is done: the progress closes and the flow goes on */
	public void setReadyCallback(ReadyCallback callback) {
		// Read before dismiss clears it; onReady then receives whether the progress was open.
		boolean wasShowing = isShowing();
		dismiss();
		if (callback != null) {
			callback.onReady(wasShowing);
		}
	}
}
