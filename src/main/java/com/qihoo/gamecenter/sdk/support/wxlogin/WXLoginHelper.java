/*
 * Wraps WXLoginer for WeChat authorization and hands each outcome, as a LoginResult, to one stored
 * LoginCallback on the Handler's thread. init registers a WXLoginer.Callback that maps each
 * response code to a result. doWxAuth2 stores the caller's callback, checks the callback activity
 * and the network, and reports setup errors itself. notifyWXLoginResult posts the result and then
 * clears the stored callback, so a later result with no new doWxAuth2 call reaches no one.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.utils.SdkUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXLoginHelper {
	
	public LoginCallback callback;
	/**
	 * Created with no Looper argument, so it binds to the constructing thread's Looper; that
	 * thread must have one, and results are delivered there.
	 */
	public Handler handler = new Handler();

	public WXLoginHelper() {
		
	}
	
	public void init(Context context) {
		initWeixinLoginer2(context);
	}

	/**
	 * With an empty app key, nothing is registered with WXLoginer.
	 */
	private void initWeixinLoginer2(Context context) {
		CommonLog.logDebug("WXLoginHelper", "WXLoginHelper initWeixinLoginer()");
		String key = SdkUtils.getWeixinAppKey(context);
		CommonLog.logDebug("WXLoginHelper", "WXLoginHelper initWeixinLoginer() weixinAppKey="+key);
		if (TextUtils.isEmpty(key)) {
			return;
		}
		WXLoginer.init(context, key, new WXLoginer.Callback() {
			@Override
			public void onWXLoginResp(BaseResp resp) {
				CommonLog.logDebug("WXLoginHelper","WXLoginHelper IWXLoginCallback onWXLoginResp resp="+resp);
				if (resp == null) {
					WXLoginHelper.this.notifyWXLoginResult(LoginResult.create(
							null, -1, "",
							"微信登录授权失败"));
					return;
				}
				CommonLog.logDebug("WXLoginHelper","WXLoginHelper IWXLoginCallback resp code="+ resp.errCode);
				int errCode = resp.errCode;
				// errCode 0 becomes loginResCode 1 with the response attached; every other code
				// becomes -1.
				if (errCode == 0) {
					WXLoginHelper.this.notifyWXLoginResult(LoginResult
							.create(resp, 1, "",
									"微信登录授权成功"));
					return;
				}
				// a cancelled login (-2) shows no message
				String errMsg = (-2 == errCode) ? "" : "微信登录授权失败，错误码：" + resp.errCode;  
				WXLoginHelper.this.notifyWXLoginResult(LoginResult.create(resp,
						-1, "", errMsg));
			}

			@Override
			public void onWXLoginReq(BaseReq req) {
				CommonLog.logDebug("WXLoginHelper","WXLoginHelper IWXLoginCallback onWXLoginReq()=======");
			}
		});
	}

	/**
	 * Asks the loginer when an instance exists; with none, it returns true.
	 */
	public boolean isWxAvailable() {
		if (WXLoginer.getInstance() != null) {
			return WXLoginer.getInstance().isAvailable();
		}
		return true;
	}
	
	/**
	 * Always returns true, with outcomes delivered through the callback. The new callback replaces
	 * any earlier one, so an earlier caller still waiting is not notified.
	 */
	public boolean doWxAuth2(final Context context, LoginCallback callback) {
		CommonLog.logDebug("WXLoginHelper","WXLoginHelper doWxAuth() initbefore mLoginCallback="+this.callback);
		this.callback = callback;
		CommonLog.logDebug("WXLoginHelper","WXLoginHelper doWxAuth() after mLoginCallback="+this.callback);
		
		CommonLog.logDebug("WXLoginHelper","WXLoginHelper doWxAuth() !WXLoginer.isWXCallbackActivityOK(context)="+(!WXLoginer.isWXCallbackActivityOK(context)));
		
		// This check runs before the network check, so a missing callback activity is reported
		// even when offline.
		if (!WXLoginer.isWXCallbackActivityOK(context)) {
			CommonLog.logDebug("WXLoginHelper","WXLoginHelper doWxAuth() weixin access error");
			notifyWXLoginResult(LoginResult.create(
					null,
					-1,
					"weixin access error",
					"接入错误，未找到WXEntryActivity"));
			return true;
		}
		runWXLoginTask(context, new Runnable() {
			@Override
			public void run() {
				WXLoginer weixinLoginer = WXLoginer.getInstance();
				// a loginer that was never set up sends nothing either
				if ((weixinLoginer == null) || (!weixinLoginer.isApiReady())) {
					String errStr;
					if ((weixinLoginer != null) && (!weixinLoginer.isWXInstalled())) {
						errStr = "未检测到微信客户端，请安装后重试~";
					} else {
						errStr = "微信接口调用失败";
					}
					WXLoginHelper.this.notifyWXLoginResult(LoginResult.create(null,
							-1, errStr, errStr));
				}
			}
		});
		return true;
	}
	
	public static abstract interface LoginCallback {
		public abstract void onLoginResult(LoginResult result);
	}
	/**
	 * The callback field is read when the posted task runs, not at this call, so a doWxAuth2 call
	 * in between receives this result.
	 */
	private void notifyWXLoginResult(final LoginResult result) {
		CommonLog.logDebug("WXLoginHelper","WXLoginHelper notifyWXLoginResult() ");
		CommonLog.logDebug("WXLoginHelper","WXLoginHelper notifyWXLoginResult() loginResCode"+result.loginResCode);
		CommonLog.logDebug("WXLoginHelper","WXLoginHelper notifyWXLoginResult() loginResMessage"+result.loginResMessage);
		CommonLog.logDebug("WXLoginHelper","WXLoginHelper notifyWXLoginResult() loginToastTxt"+result.loginToastTxt);
		handler.post(new Runnable() {
			@Override
			public void run() {
				 CommonLog.logDebug("WXLoginHelper","WXLoginHelper notifyWXLoginResult()  mLoginCallback="+ callback);
				 CommonLog.logDebug("WXLoginHelper","WXLoginHelper notifyWXLoginResult()  WXhelper="+ WXLoginHelper.this);
				if (callback != null) {
					callback.onLoginResult(result);
				}
				// Cleared even when it was already null, so each stored callback gets at most one
				// result.
				WXLoginHelper.this.callback = null;
			}
		});
	}
	
	/**
	 * Runs r on the calling thread only after the network check passes. Otherwise it reports a -1
	 * result instead.
	 */
	private void runWXLoginTask(Context context, Runnable r) {
		CommonLog.logDebug("WXLoginHelper","WXLoginHelper notifyWXLoginResult()  Runnable r=" + r);
		if (r == null) {
			return;
		}
		if (!SdkUtils.isNetworkAvailable(context, "无法连接到网络，请检查您的手机网络设置！")) {
			SdkLog.debug("WXLoginHelper", new Object[] { "net work unavailable return" });
			CommonLog.logDebug("WXLoginHelper","WXLoginHelper runWXLoginTaskRunnable() net work unavailable return");
			notifyWXLoginResult(LoginResult.create(null,
					-1, "网络不通", ""));
			return;
		}
		r.run();
	}
}
