/*
 * Builds a notice panel in code: title, content and a close button stacked vertically and centered
 * in a FrameLayout. A close click only calls the listener set through setNoticeClosedListener; the
 * view does not remove itself. setNoticeGravity moves the panel within the frame.
 */
package com.qihoo.gamecenter.sdk.support.notice.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.RSUtil;

/**
 * 公告浮层：标题、内容和关闭按钮
 */
public class NoticeView extends FrameLayout {

	public interface NoticeClosedListener {
		void onNoticeClosed();
	}

	public TextView titleView;
	public TextView contentView;
	public Button closeButton;
	private LinearLayout panel;
	private NoticeClosedListener closedListener;

	public NoticeView(Context context) {
		super(context);
		// 12 dp is converted to pixels so the padding scales with screen density.
		int pad = RSUtil.dpToPx(context, 12);
		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.rgb(0xFF, 0xF8, 0xE1));
		panel.setPadding(pad, pad, pad, pad);
		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(16);
		contentView = new TextView(context);
		contentView.setTextColor(Color.DKGRAY);
		closeButton = new Button(context);
		closeButton.setText("关闭");
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before a listener is set do nothing.
				if (closedListener != null) {
					closedListener.onNoticeClosed();
				}
			}
		});
		panel.addView(titleView);
		panel.addView(contentView);
		panel.addView(closeButton);
		addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setNoticeGravity(int gravity) {
		((LayoutParams) panel.getLayoutParams()).gravity = gravity;
		panel.requestLayout();
	}

	public void setNoticeClosedListener(NoticeClosedListener listener) {
		this.closedListener = listener;
	}

	public void setContent(String title, String content) {
		titleView.setText(title);
		contentView.setText(content);
	}
}
