/*
 * Shows a titled web page inside the host activity. run installs a control that puts a title above
 * a WebView filling the rest of the screen, and loads the intent's URL if one is present. Back
 * first walks the WebView history. Only when there is no page left to go back to does it send the
 * result through execCallback and finish the activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.Launcher;
import com.qihoo.gamecenter.sdk.login.plugin.PluginActivityControl;

import app.json.JsonObject;

/**
 * 网页层（263）：标题（WEBVIEW_LAYER_EXTRA_TITLE）和网页（WEBVIEW_LAYER_EXTRA_URL）。
 * 返回时交 {"errno":0,"url":最后打开的地址}。
 */
public class DefaultModule implements Launcher.LaunchCallback {
	@Override
	public void run(final ActivityHost host, final Intent intent) {
		final Activity activity = (Activity) host;
		((ActivityControlHost) activity).setActivityControl(new PluginActivityControl(host) {
			private WebView webView;

			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				LinearLayout root = new LinearLayout(activity);
				root.setOrientation(LinearLayout.VERTICAL);
				TextView title = new TextView(activity);
				title.setText(intent.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE"));
				root.addView(title);
				webView = new WebView(activity);
				// A plain WebViewClient keeps link navigation inside this WebView instead of
				// passing it to another app.
				webView.setWebViewClient(new WebViewClient());
				root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				activity.setContentView(root);
				String url = intent.getStringExtra("WEBVIEW_LAYER_EXTRA_URL");
				// With no URL the WebView stays blank, and back then reports an empty url because
				// getUrl returns null.
				if (url != null) {
					webView.loadUrl(url);
				}
			}

			@Override
			public void onBackPressedControl() {
				// Each back press undoes one page. For example, after opening A and then B, the
				// first back returns to A and the second ends the screen.
				if (webView.canGoBack()) {
					webView.goBack();
					return;
				}
				JsonObject result = new JsonObject();
				try {
					result.put("errno", 0);
					// Reports the page currently shown; a null URL becomes an empty string.
					result.put("url", webView.getUrl() == null ? "" : webView.getUrl());
				} catch (Exception ignored) {
				}
				((ActivityControlHost) activity).execCallback(result.toString());
				activity.finish();
			}
		});
	}
}
