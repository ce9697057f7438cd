/*
 * Supplies placeholders for packaged resources: drawables are single-color rounded rectangles,
 * strings are the enum key name in brackets.
 */
package com.qihoo.gamecenter.sdk.common.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * SDK打包资源的读取。资源包不在本工程中：取图片时给出一个纯色圆角矩形占位图，
 * 取文字时给出由键名构成的中性占位文字（不解码、不编造文字）。
 */
public class ResourceLoader {
	public static Drawable getDrawable(Context context, String name, int resId) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(0xFFEEEEEE);
		// Radius is 4dp in pixels, e.g. 8px at density 2; name and resId do not affect the result.
		d.setCornerRadius(context.getResources().getDisplayMetrics().density * 4);
		return d;
	}

	/** 文字资源的占位：[键名] */
	public static String getString(Enum<?> key) {
		// e.g. StringKey.pay_on_going gives "[pay_on_going]".
		return "[" + key.name() + "]";
	}
}
