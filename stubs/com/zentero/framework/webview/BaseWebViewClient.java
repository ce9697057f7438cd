package com.zentero.framework.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the coin-pay library's web view client: every navigation goes to handleUrl.
 */
public class BaseWebViewClient extends WebViewClient {
	public WebView webView;

	public BaseWebViewClient(WebView webView) {
		this.webView = webView;
	}

	/** true when the url was handled here */
	public boolean handleUrl(WebView view, String url) {
		return false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleUrl(view, url);
	}
}
