package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

/**
 * Looks up the pay screens' resource-pack ids. The pack is not shipped, so each id stands for a
 * plain placeholder colour.
 */
public class ResourceHelper {
	public static final ResourceHelper instance = new ResourceHelper();

	public static ResourceHelper getInstance(Context context) {
		return instance;
	}

	/** Placeholder colour of a resource-pack id */
	public int getColor(int id) {
		switch (id) {
			case 0xC0000051: // 对话框背景
				return 0xFFFFFFFF;
			case 0xC0000038: // 退出按钮
				return 0xFFE0E0E0;
			case 0xC0000039:
				return 0xFFBDBDBD;
			case 0xC000003A: // 继续按钮
				return 0xFFFF8A00;
			case 0xC000003B:
				return 0xFFC66A00;
			case 0xC000006B: // 确认按钮
				return 0xFF1E88E5;
			case 0xC000006D:
				return 0xFF1565C0;
			case 0xC000006C: // 不可用
				return 0xFFBDBDBD;
			default:
				return 0xFF9E9E9E;
		}
	}

	/** Dark text on light colours, white on the others */
	public int getTextColor(int id) {
		int c = getColor(id);
		int luminance = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
		return luminance > 160 ? 0xFF333333 : 0xFFFFFFFF;
	}

	public void applyButtonColors(Button button, int normalId, int pressedId, int disabledId) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(getColor(disabledId)));
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(getColor(pressedId)));
		states.addState(new int[0], new ColorDrawable(getColor(normalId)));
		button.setBackground(states);
	}
}
