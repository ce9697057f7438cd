package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.framework.listener.ClickListener;

/**
 * Stand-in for the coin-pay library's title bar: a back button and a title.
 */
public class TitleBar extends LinearLayout {
	public Button backButton;
	public TextView titleView;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundColor(0xFF1E88E5);
		backButton = new Button(context);
		backButton.setText("返回");
		addView(backButton);
		titleView = new TextView(context);
		titleView.setTextColor(0xFFFFFFFF);
		addView(titleView);
	}

	public void setOnBackClickListener(ClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
