package com.qihoo.gameunionforsdk.hostapi;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import java.util.Map;

/**
 * Stand-in for the plugin engine's host API: what the host app offers the plugin.
 */
public interface IHostApi {
	void logD(String tag, Object... msg);

	IGameUnionPluginWebView createGameUnionPluginWebView(Activity activity, WebView webView);

	String httpGet(Context context, String url, Map params);

	String httpPost(Context context, String url, Map params);
}
