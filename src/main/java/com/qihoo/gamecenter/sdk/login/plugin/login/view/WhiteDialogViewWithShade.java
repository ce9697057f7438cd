/*
 * Draws a centered white dialog over a translucent shade that absorbs touches. The dialog shows
 * one text and two buttons whose clicks go to a DialogButtonListener set on the inner DialogView,
 * reached through getDialogView. There is no close button: handleBackPressed forwards to onClose,
 * so the host must call it from its own back handling.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 半透明遮罩上的白色对话框：一段文字，左右两个按钮
 */
public class WhiteDialogViewWithShade extends FrameLayout {
	private final DialogView dialogView;

	public WhiteDialogViewWithShade(Context context) {
		super(context);
		setBackgroundColor(0x99000000);
		// Clickable, so taps on the shade are consumed and never reach views behind the dialog.
		setClickable(true);
		dialogView = new DialogView(context);
		addView(dialogView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public DialogView getDialogView() {
		return dialogView;
	}

	/** 返回键等同关闭 */
	public void handleBackPressed() {
		// Reads the inner view's package-private listener directly; with no listener set, back
		// does nothing.
		if (dialogView.listener != null) {
			dialogView.listener.onClose();
		}
	}

	public static class DialogView extends LinearLayout {
		private final TextView textView;
		private final Button leftButton;
		private final Button rightButton;
		/**
		 * Package-private so the enclosing view can reach it on back presses; it stays null until
		 * setListener is called.
		 */
		DialogButtonListener listener;

		public DialogView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setBackgroundColor(Color.WHITE);
			// 16dp in pixels, e.g. 16 * 3.0 = 48px on a density-3 screen.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			setPadding(pad, pad, pad, pad);
			textView = new TextView(context);
			textView.setTextColor(Color.BLACK);
			addView(textView);
			LinearLayout buttons = new LinearLayout(context);
			leftButton = new Button(context);
			rightButton = new Button(context);
			buttons.addView(leftButton);
			buttons.addView(rightButton);
			addView(buttons);
			// Listeners read the field at click time, so setListener can be called after
			// construction or swap the listener later.
			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onLeftButtonClick();
					}
				}
			});
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onRightButtonClick();
					}
				}
			});
		}

		public void setText(String text) {
			textView.setText(text);
		}

		public void setLeftButtonText(String text) {
			leftButton.setText(text);
		}

		public void setRightButtonText(String text) {
			rightButton.setText(text);
		}

		public void setListener(DialogButtonListener listener) {
			this.listener = listener;
		}
	}
}
