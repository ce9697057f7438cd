package com.zentero.framework.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the coin-pay library's web view: a plain WebView.
 */
public class WebViewEx extends WebView {
	public WebViewEx(Context context) {
		super(context);
	}
}
