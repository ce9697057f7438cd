/*
 * Full-size overlay with a spinner above one message line. It is hidden when built and made
 * visible with new text by show.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的遮罩：转圈和一行提示文字
 */
public class ProgressView extends FrameLayout {
	public TextView messageView;

	public ProgressView(Activity activity) {
		super(activity);
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.addView(new ProgressBar(activity));
		messageView = new TextView(activity);
		box.addView(messageView);
		// The box fills the frame and centers its children, so the spinner and text sit in the
		// middle of the covered area.
		addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// Starts GONE, so the overlay takes no space until show is called.
		setVisibility(GONE);
	}

	public void show(String msg) {
		messageView.setText(msg);
		setVisibility(VISIBLE);
	}
}
