/*
 * Builds a white vertical panel for entering an activation code, with a title, a single-line input
 * and a column of buttons. Each user action is forwarded to one Callback, set later through
 * setCallback. Submit, refresh and close buttons are always added, and a "get code" button is
 * inserted between refresh and close only when dlgType is non-null. Every handler checks callback
 * for null, so taps made before setCallback do nothing.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode.view;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 激活码输入框：输入、提交、刷新、关闭；服务器配置了说明链接（dlgType不为空）时多一个"获取激活码"
 */
public class ActivationCodeInputView extends LinearLayout {
	public interface Callback {
		void onClose();

		void onSubmit();

		void onConfirm();

		void onLinkClick();

		void onHelpClick();

		void onRefresh();
	}

	private final EditText input;
	private Callback callback;

	public ActivationCodeInputView(Context context, String dlgType) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// Converts 16dp to pixels with the screen density, e.g. 16 * 2.0 = 32px on a density-2
		// screen; the cast truncates any fraction.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		TextView title = new TextView(context);
		title.setTextColor(Color.BLACK);
		title.setText("请输入激活码");
		addView(title);

		input = new EditText(context);
		input.setSingleLine(true);
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event is null for soft-keyboard actions such as Done. When a key event does
				// arrive, only ACTION_DOWN confirms, so the matching key-up does not fire
				// onConfirm a second time.
				if (callback != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					callback.onConfirm();
				}
				// Returns true even with no callback, so the action is always consumed here and
				// the editor applies no handling of its own.
				return true;
			}
		});
		addView(input);

		addButton(context, "提交").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSubmit();
				}
			}
		});
		addButton(context, "刷新").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onRefresh();
				}
			}
		});
		// Any non-null dlgType, even an empty string, adds the extra button.
		if (dlgType != null) {
			addButton(context, "获取激活码").setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null) {
						callback.onLinkClick();
					}
				}
			});
		}
		addButton(context, "关闭").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onClose();
				}
			}
		});
	}

	private Button addButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		addView(button);
		return button;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public String getInputText() {
		// The input is trimmed, so a code made only of spaces comes back as an empty string.
		return input.getText().toString().trim();
	}
}
