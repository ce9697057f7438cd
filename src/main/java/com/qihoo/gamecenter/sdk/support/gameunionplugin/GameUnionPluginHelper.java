/*
 * Static glue between the SDK and the game union plugin engine. handleGameUnionUrl recognises
 * plugin urls by a query marker. It launches an SDK activity with function code 2088 and the url
 * and screen_orientation extras that GameUnionPluginActivity reads. callGameUnionPlugin gathers
 * the package, token and app info into a map, initialises TransferEngine with it and starts the
 * transfer. initHostApi registers the callbacks the plugin uses for logging, creating web views,
 * and HTTP GET and POST through HttpHelper.
 */
package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.ui.GameUnionPluginWebFrameView;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;
import com.qihoo.gameunionforsdk.TransferEngine;
import com.qihoo.gameunionforsdk.hostapi.HostApiProxy;
import com.qihoo.gameunionforsdk.hostapi.IGameUnionPluginWebView;
import com.qihoo.gameunionforsdk.hostapi.IHostApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GameUnionPluginHelper {
	
	// Opens the game union plugin layer when the url comes from the plugin.
	public static boolean handleGameUnionUrl(Context context, String url) {
		SdkLog.debug("GameUnionPlugin", "checkUrlForGameUnionPlugin: ", url);
		// Returns true only when the url contains the from=dtchajian marker and launching did not
		// throw. A null context, an empty url or any other url returns false, so the caller can
		// handle it itself.
		if (!TextUtils.isEmpty(url) && context != null) {
			try {
				if (url.contains("from=dtchajian")) {
					// A literal pname=# placeholder is filled with this app's package, e.g.
					// ...&pname=# becomes ...&pname=com.example.game.
					if (url.contains("pname=#")) {
						url = url.replace("pname=#", "pname="
								+ context.getPackageName());
					}
					SdkLog.debug("GameUnionPlugin", "url: ", url);
					Intent intent = new Intent();
					intent.putExtra("function_code", 2088);
					intent.putExtra("url", url);
					Configuration conf = context.getResources().getConfiguration();
					// True only for a landscape configuration; portrait and undefined orientations
					// both send false.
					intent.putExtra("screen_orientation", conf.orientation == Configuration.ORIENTATION_LANDSCAPE);
					intent.putExtra("is_in_sdk_call", true);
					// The dispatcher callback ignores the data it receives.
					LoginModuleUtils.invokeSdkActivity(context, intent, new IDispatcherCallback() {
						
						@Override
						public void onFinished(String data) {
						}
					});
					return true;
				}
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				SdkLog.error("GameUnionPlugin", "checkUrlForGameUnionPlugin error: ", throwable);
			}
		}
		return false;
	}

	public static void callGameUnionPlugin(Context context, String s, String paramsStr) {
		try {
			Map keyValues = new HashMap();
			keyValues.put("", context.getPackageName());
			String accessToken = LoginInfo.getUserToken();
			// The token and app info are added only when present; the app info needs at least two
			// elements with both of the first two non-empty.
			if (!TextUtils.isEmpty(accessToken)) {
				keyValues.put("", accessToken);
			}
			String[] appInfo = LoginInfo.getAppInfo();
			if (appInfo != null && appInfo.length > 1 && !TextUtils.isEmpty(appInfo[0]) && !TextUtils.isEmpty(appInfo[1])) {
				keyValues.put("", appInfo[0]);
				keyValues.put("", appInfo[1]);
			}
			// The engine is initialised again before every transfer, so it gets the current login
			// values.
			TransferEngine.intStance(keyValues);
			TransferEngine.dotransferForSdk(context, s, paramsStr);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			SdkLog.error("GameUnionPlugin", "callGameUnionPlugin error: ", throwable);
		}
	}
	
	public static void initHostApi(final Context context) {
		// Registers a single anonymous IHostApi; each call hands init a new instance that captures
		// nothing from the context argument.
		HostApiProxy.getInstance().init(new IHostApi() {
			
			@Override
			public void logD(String tag, Object... message) {
				SdkLog.debug(tag, message);
			}
			
			@Override
			public IGameUnionPluginWebView createGameUnionPluginWebView(Activity activity, WebView webView) {
				return new GameUnionPluginWebFrameView(activity, webView);
			}
			
			@Override
			public String httpGet(Context context, String url, Map params) {
				try {
					SdkLog.debug("GameUnionPlugin", "httpget: ", url, " params: ", params);
					StringBuilder paramsBuffer = new StringBuilder();
					// Each entry is appended as key=value& using the values as given, in map
					// iteration order, e.g. a=1&b=2& before trimming.
					if (params != null && !params.isEmpty()) {
						Set keySet = params.keySet();
						Iterator iterator = keySet.iterator();
						while (iterator.hasNext()) {
							String key = (String) iterator.next();
							String value = (String) params.get(key);
							paramsBuffer.append(key).append("=").append(value).append("&");
						}
					}
					String paramString = paramsBuffer.toString();
					if (!TextUtils.isEmpty(paramString)) {
						// drop the trailing '&'
						paramString = paramString.substring(0, paramString.length() - 1);
					}
					if (!TextUtils.isEmpty(paramString) && !url.endsWith("?")) {
						url += "?";
					}
					
					String requestUrl = url + paramString;
					SdkLog.debug("GameUnionPlugin", "get url: ", requestUrl);
					HttpHelper client = HttpHelper.getInstance(context);
					return client.doGet(requestUrl);
				} catch (Throwable throwable) {
					SdkLog.error("GameUnionPlugin", url, " http get error: ", throwable);
				}
				return null;
			}
			
			@Override
			public String httpPost(Context context, String url, Map params) {
				try {
					SdkLog.debug("GameUnionPlugin", "httppost: ", url, " params: ", params);
					// Entries are copied into a new HashMap before doPost; keys are cast to
					// String, so a non-String key throws and the method returns null.
					Map postParams = new HashMap();
					if (params != null && !params.isEmpty()) {
						Set keySet = params.keySet();
						Iterator iterator = keySet.iterator();
						while (iterator.hasNext()) {
							String key = (String) iterator.next();
							postParams.put(key, params.get(key));
						}
					}
					HttpHelper client = HttpHelper.getInstance(context);
					return client.doPost(postParams, url);
				} catch (Throwable throwable) {
					SdkLog.error("GameUnionPlugin", url, " http post error: ", throwable);
				}
				return null;
			}
		});
	}
}
