/*
 * Full-screen translucent overlay with a spinner and a white message line. show and hide only
 * toggle visibility, and isShowing reports whether the overlay is VISIBLE.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 请求进行中的遮罩：转圈和一行说明，盖住下面的界面
 */
public class ManualLoginProgress extends LinearLayout {
	private final TextView messageView;

	public ManualLoginProgress(Context context, String message) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0x99000000);
		// Clickable, so touches stop at the overlay instead of reaching the views underneath while
		// a request runs.
		setClickable(true);
		// These RelativeLayout params fill the parent. A parent that passes its own params to
		// addView replaces them, as InitModule does with FrameLayout params.
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setText(message);
		addView(messageView);
	}

	public void show(String message) {
		messageView.setText(message);
		setVisibility(View.VISIBLE);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Only VISIBLE counts, so INVISIBLE and GONE both report false.
	 */
	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}
}
