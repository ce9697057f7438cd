/*
 * Builds a white, centered vertical layout that holds a title and a tip saying binding is not
 * possible. It keeps the launching Intent, and onFinish only records a finished flag, so closing
 * the screen is left to the host.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 微博绑定界面。微博的登录SDK不在本工程中，这里只说明无法绑定；按返回键关闭
 */
public class WeiBoBindView extends LinearLayout {
	public final Intent intent;
	/**
	 * Set by onFinish; nothing in this class reads it.
	 */
	public boolean finished;

	public WeiBoBindView(Activity activity, Intent intent) {
		super(activity);
		this.intent = intent;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		TextView title = new TextView(activity);
		title.setText("绑定新浪微博");
		title.setTextColor(Color.BLACK);
		title.setTextSize(18);
		TextView tip = new TextView(activity);
		tip.setText("未检测到微博客户端，暂时无法绑定");
		tip.setTextColor(Color.DKGRAY);
		addView(title);
		addView(tip);
	}

	public void onFinish() {
		finished = true;
	}
}
