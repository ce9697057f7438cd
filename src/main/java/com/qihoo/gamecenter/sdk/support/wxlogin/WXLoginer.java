/*
 * Wraps the WeChat OpenSDK api for login. init builds the single instance and registers the app
 * id, isApiReady sends a SendAuth request, and the static onResp hands the reply to the Callback
 * given at init. init must run before getInstance returns anything; until then, onResp drops
 * replies.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

import android.content.ComponentName;
import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：通过微信OpenSDK发出授权请求，微信的回应由 WXEntryActivity 交给 onResp
 */
public class WXLoginer {

	public interface Callback {
		void onWXLoginResp(BaseResp resp);

		void onWXLoginReq(BaseReq req);
	}

	private static WXLoginer instance;

	public final IWXAPI api;
	public final String appId;
	public final Callback callback;

	private WXLoginer(Context context, String appId, Callback callback) {
		this.appId = appId;
		this.callback = callback;
		// Passes the application context, so the api never holds the caller's Activity.
		this.api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
		this.api.registerApp(appId);
	}

	public static void init(Context context, String appId, Callback callback) {
		// Each call replaces the previous instance and its callback.
		instance = new WXLoginer(context, appId, callback);
	}

	public static WXLoginer getInstance() {
		return instance;
	}

	/** 应用中是否声明了 <包名>.wxapi.WXEntryActivity */
	public static boolean isWXCallbackActivityOK(Context context) {
		try {
			// The lookup throws when the activity is not declared, and the catch turns that into
			// false.
			context.getPackageManager().getActivityInfo(
					new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"), 0);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/** 微信回调 */
	public static void onResp(BaseResp resp) {
		if (instance != null && instance.callback != null) {
			instance.callback.onWXLoginResp(resp);
		}
	}

	public boolean isWXInstalled() {
		return api.isWXAppInstalled();
	}

	public boolean isAvailable() {
		return isWXInstalled();
	}

	/** 发出授权请求；微信未安装或请求发不出时返回false */
	public boolean isApiReady() {
		if (!isWXInstalled()) {
			return false;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "sdk_wx_login";
		return api.sendReq(req);
	}
}
