/*
 * Runs a repeating heartbeat on a static Handler. startHeartbeat stores the activity and posts
 * heartbeatRunnable after heartbeatInterval. Each run uploads a heartbeat and posts itself again,
 * until stopHeartbeat removes the pending post and clears the activity and handler. Each request
 * is sent on a new background thread to the URL from ConfigUtil, and is skipped when SDK is
 * disabled or URL empty. uploadPayHeartbeat sends one such request with the pay parameters.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

/**
 * 心跳管理类
 */
public class HeartbeatManager {
	public static Activity currentActivity;
	/**
	 * 1000 * 60 * 3 = 180000 ms, which is three minutes.
	 */
	public static long heartbeatInterval = 1000 * 60 * 3;
	/**
	 * A no-argument Handler binds to the Looper of the thread that first loads this class; class
	 * loading on a thread without a Looper makes this initializer throw.
	 */
	public static Handler handler = new Handler();
	
	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
	
	public static Activity getCurrentActivity() {
		return currentActivity;
	}
	
	public static long getHeartbeatInterval() {
		return heartbeatInterval;
	}
	
	public static Handler getHandler() {
		return handler;
	}
	
	/**
	 * 停止心跳
	 */
	public static void stopHeartbeat() {
		try {
			handler.removeCallbacks(heartbeatRunnable);
			currentActivity = null;
			// After this, getHandler returns null until startHeartbeat creates a new Handler.
			handler = null;
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 开始心跳
	 */
	public static void startHeartbeat(Activity activity) {
		if (activity == null) {
			return;
		}
		
		setCurrentActivity(activity);
		
		// The new Handler binds to the calling thread's Looper.
		if (handler == null) {
			handler = new Handler();
		}
		
		// Calling this twice without stopHeartbeat posts the runnable twice, and because each run
		// posts itself again, two chains then run side by side.
		handler.postDelayed(heartbeatRunnable, heartbeatInterval);
	}
	
	/**
	 * 心跳检测，上传心跳
	 */
	public static Runnable heartbeatRunnable = new Runnable() {
		@Override
		public void run() {
			
			// 上传心跳
			uploadHeartbeat(getCurrentActivity());
			
			// 继续心跳
			getHandler().postDelayed(this, getHeartbeatInterval());
		}
	};
	
	/**
	 * 上传心跳
	 */
	public static void uploadHeartbeat(Activity activity) {
		sendHeartbeatRequest(activity);
	}
	
	/**
	 * 发送心跳请求
	 * @param activity
	 */
	public static void sendHeartbeatRequest(final Activity activity) {
		if (activity == null) {
			return;
		}
		
		if (SdkConfig.isDisabled()) {
			return;
		}
		
		final String baseUrl = ConfigUtil.getHeartbeatUrl(activity);
		SdkLog.log("上传心跳的 baseUrl=" + baseUrl);
		if (TextUtils.isEmpty(baseUrl)) {
			return;
		}
		
		try {
			// The HTTP request runs on its own thread, so the Handler's thread does not wait on
			// the network.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpUtil.HttpResult result = HttpUtil.request(baseUrl, ConfigUtil.getHeartbeatParams(activity));
					if (result != null) {
						SdkLog.log("result.statusCode=" + result.statusCode);
						SdkLog.log("result.strResult=" + result.strResult);
					}
				}
			}).start();
		} catch (Exception e) {
			
		}
	}
	
	/**
     * 上传支付心跳日志
     * @param ctx Context
     */
    public static void uploadPayHeartbeat(final Context ctx) {
        if (ctx == null) {
            return;
        }
        
        if (SdkConfig.isDisabled()) {
            return;
        }

        final String baseUrl = ConfigUtil.getHeartbeatUrl(ctx);
        SdkLog.log("上传支付心跳的 baseUrl=" + baseUrl);
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    HttpUtil.HttpResult result = HttpUtil.request(baseUrl, ConfigUtil.getPayParams(ctx));
                    if (result != null) {
                        SdkLog.log("result.statusCode=" + result.statusCode);
                        SdkLog.log("result.strResult=" + result.strResult);
                    }
                }
            }).start();
        } catch (Exception e) {

        }
    }
}
