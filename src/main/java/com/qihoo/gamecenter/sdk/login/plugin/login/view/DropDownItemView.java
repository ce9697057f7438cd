/*
 * Padded text row in a drop-down list. bind sets the row's text and switches it to white text on a
 * colored background when it matches the selected string; otherwise it shows black text on white.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * 下拉列表中的一项；选中的一项用另一种颜色
 */
public class DropDownItemView extends TextView {
	public interface ItemSelectListener {
	}

	public DropDownItemView(Context context, String itemStyle) {
		super(context);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
	}

	public void bind(String value, String selected, ItemSelectListener listener, int position, int count) {
		setText(value);
		// A null value is never treated as selected, even when selected is also null.
		boolean isSelected = value != null && value.equals(selected);
		setTextColor(isSelected ? Color.WHITE : Color.BLACK);
		setBackgroundColor(isSelected ? 0xFF2E7D32 : Color.WHITE);
	}
}
