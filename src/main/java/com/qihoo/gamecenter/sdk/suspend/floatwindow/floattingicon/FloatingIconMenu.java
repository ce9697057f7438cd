/*
 * Horizontal strip of rounded cells, one per visible event. Each cell is labeled by title, then
 * text, then key, and colored by floatFlag. Clicks go straight to the listener passed in with the
 * items.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.RSUtil;

import java.util.List;

/**
 * 浮窗菜单：一行格子，每格一个菜单项，颜色按菜单项类型区分
 */
public class FloatingIconMenu extends LinearLayout {

	/**
	 * Adds nothing to the callback's event type.
	 */
	public static class FloatingIconEvent extends FloatingIconCallback.FloatingIconEvent {
	}

	public interface OnCellClickListener {
		void onCellClick(FloatingIconCallback.FloatingIconEvent event);
	}

	public FloatingIconMenu(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.argb(0xE6, 0x33, 0x33, 0x33));
	}

	/** 格子的颜色：按浮窗标志（0x4000060..0x4000068）区分，“更多”为灰色 */
	public static int cellColor(FloatingIconCallback.FloatingIconEvent event) {
		int[] colors = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B, 0xFF6D4C41, 0xFF3949AB, 0xFFD81B60};
		// The offset from 0x4000060 picks the color; for example, 0x4000062 gives index 2, the
		// third entry. Flags outside the nine entries get grey, which covers moreItem unless its
		// flag falls in range.
		int index = event.floatFlag - 0x4000060;
		return index >= 0 && index < colors.length ? colors[index] : 0xFF757575;
	}

	public void setItems(List<? extends FloatingIconCallback.FloatingIconEvent> items, final OnCellClickListener listener) {
		// Clears the old cells, so switching pages replaces the cells rather than appending to
		// them.
		removeAllViews();
		int pad = RSUtil.dpToPx(getContext(), 8);
		for (final FloatingIconCallback.FloatingIconEvent event : items) {
			// Null entries and hidden events produce no cell.
			if (event == null || !event.visible) {
				continue;
			}
			TextView cell = new TextView(getContext());
			// Falls back by emptiness from title to text to key; for example, an empty title with
			// text "VIP" shows "VIP".
			cell.setText(!TextUtils.isEmpty(event.title) ? event.title : (!TextUtils.isEmpty(event.text) ? event.text : event.key));
			cell.setTextColor(Color.WHITE);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(pad, pad, pad, pad);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(cellColor(event));
			bg.setCornerRadius(pad);
			cell.setBackground(bg);
			cell.setTag(event);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCellClick(event);
				}
			});
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Half of the 8dp padding on each side leaves 8dp between neighboring cells.
			lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
			addView(cell, lp);
		}
	}
}
