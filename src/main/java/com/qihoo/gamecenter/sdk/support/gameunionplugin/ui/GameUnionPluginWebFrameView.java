/*
 * Frame that holds a plugin's WebView stretched to its full size.
 */
package com.qihoo.gamecenter.sdk.support.gameunionplugin.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qihoo.gameunionforsdk.hostapi.IGameUnionPluginWebView;

/**
 * 插件网页的外框：把插件的 WebView 铺满放入
 */
public class GameUnionPluginWebFrameView extends FrameLayout implements IGameUnionPluginWebView {
	public final WebView webView;

	public GameUnionPluginWebFrameView(Activity activity, WebView webView) {
		super(activity);
		this.webView = webView;
		// A null WebView leaves the frame empty.
		if (webView != null) {
			// A view can have only one parent, so it is detached from any earlier one first;
			// addView would otherwise throw.
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}
}
