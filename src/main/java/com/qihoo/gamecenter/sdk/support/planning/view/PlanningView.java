/*
 * Builds an event dialog in code: a panel with title, description and two buttons, centered on a
 * semi-transparent black backdrop covering the whole view. Button clicks go to a single
 * PlanningClickListener. setContent fills the texts, keeps the activity id and shows the detail
 * button only when the direct URL is not empty.
 */
package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.RSUtil;

/**
 * 活动浮层：半透明背景上的标题、描述，“确定”和“查看详情”按钮（有活动页地址时才显示）
 */
public class PlanningView extends FrameLayout {

	public interface PlanningClickListener {
		void onOkClick();

		void onInfoClick();
	}

	public TextView titleView;
	public TextView contentView;
	public Button okButton;
	public Button infoButton;
	/**
	 * Stored by setContent for listeners to read; the view itself never reads it.
	 */
	public int activityId;
	private PlanningClickListener clickListener;

	public PlanningView(Context context) {
		super(context);
		// Alpha 0x99 is 153 of 255, about 60 percent, so whatever lies beneath shows through
		// darkened.
		setBackgroundColor(Color.argb(0x99, 0, 0, 0));
		int pad = RSUtil.dpToPx(context, 16);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		panel.setPadding(pad, pad, pad, pad);
		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(18);
		contentView = new TextView(context);
		contentView.setTextColor(Color.DKGRAY);
		okButton = new Button(context);
		okButton.setText("确定");
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, neither button does anything, and the view never hides
				// itself.
				if (clickListener != null) {
					clickListener.onOkClick();
				}
			}
		});
		infoButton = new Button(context);
		infoButton.setText("查看详情");
		infoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onInfoClick();
				}
			}
		});
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(okButton);
		buttons.addView(infoButton);
		panel.addView(titleView);
		panel.addView(contentView);
		panel.addView(buttons);
		addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setOnPlanningClickListener(PlanningClickListener listener) {
		this.clickListener = listener;
	}

	public void setContent(String title, String content, String directUrl, int activityId) {
		this.activityId = activityId;
		titleView.setText(title);
		contentView.setText(content);
		// GONE rather than INVISIBLE, so a hidden detail button takes no room beside OK; a null or
		// empty URL hides it.
		infoButton.setVisibility(TextUtils.isEmpty(directUrl) ? View.GONE : View.VISIBLE);
	}
}
