package com.lanbevan.updatesdk.widget;

import android.content.Context;

/**
 * The colour of the update prompt's button and progress, given to UpdateManager.init.
 */
public class ThemeManager {

	public static final ThemeManager INSTANCE = new ThemeManager();

	public int color;

	public static ThemeManager getInstance() {
		return INSTANCE;
	}

	public void init(Context context, int progressBarColor) {
		this.color = progressBarColor;
	}

	public int getColor() {
		return color;
	}
}
