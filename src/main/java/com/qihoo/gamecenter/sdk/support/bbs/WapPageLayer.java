/*
 * Shows a full-screen WebView in the host Activity for function code 2049 and installs a back-key
 * handler. The URL comes from the page_url extra or, when that extra is absent, from the url field
 * of ContainerActivity.innerParams. Back first walks the WebView history; only when none is left
 * does it report the page and finish the Activity.
 */
package com.qihoo.gamecenter.sdk.support.bbs;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;

import app.json.JsonObject;

/**
 * 网页层（function_code 2049）：在 WebView 中打开 page_url（浮窗菜单项为 params 里的 url）；返回键关闭，回调 {"page_url":...,"page_from":...}
 */
public class WapPageLayer implements LayerLauncher.LaunchCallback {
	public WebView webView;

	@Override
	public void run(final ActivityHost host, final Intent intent) {
		final Activity activity = (Activity) host;
		webView = new WebView(activity);
		// A plain WebViewClient makes clicked links load inside this WebView instead of going to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		String url = intent.getStringExtra("page_url");
		// Inner params are read only when page_url is null, so a present page_url wins even when
		// it is empty.
		JsonObject inner = url == null ? ContainerActivity.innerParams(intent) : null;
		if (inner != null) {
			url = inner.optString("url", null);
		}
		// With no URL, the empty WebView is still shown.
		if (url != null) {
			webView.loadUrl(url);
		}
		activity.setContentView(webView);
		((ActivityControlHost) activity).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onBackPressedControl() {
				if (webView.canGoBack()) {
					webView.goBack();
					return;
				}
				JsonObject json = new JsonObject();
				// The original extras are reported, not a URL that was taken from inner params.
				json.put("page_url", intent.getStringExtra("page_url"));
				json.put("page_from", intent.getStringExtra("page_from"));
				((ActivityControlHost) activity).execCallback(json.toString());
				activity.finish();
			}
		});
	}
}
