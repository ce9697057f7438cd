/*
 * Base for share targets. Subclasses build the share in shareUrl or shareImage and report through
 * notifyResult. notifyResult forwards the code, data and message to the callback unless cancel was
 * called or the callback is null.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

/**
 * 第三方分享的基类。结果码：0 成功，2 取消，3 失败
 */
public abstract class BaseSharer {

	public interface SharerCallback {
		void onResult(int code, String data, String msg);
	}

	public static final int RESULT_OK = 0;
	public static final int RESULT_CANCEL = 2;
	public static final int RESULT_FAIL = 3;

	public Context context;
	public String shareKey;
	public SharerCallback callback;
	/**
	 * Nothing here resets it, so a cancelled sharer stays silent for good.
	 */
	public boolean cancelled;

	public BaseSharer(Context context, String shareKey, SharerCallback callback) {
		this.context = context;
		this.shareKey = shareKey;
		this.callback = callback;
	}

	public SharerCallback getCallback() {
		return callback;
	}

	/** 取消后不再回调结果 */
	public void cancel() {
		cancelled = true;
	}

	public void notifyResult(int code, String data, String msg) {
		if (!cancelled && callback != null) {
			callback.onResult(code, data, msg);
		}
	}

	public abstract void shareUrl(String url, String title, String desc, String icon, boolean fullscreen);

	public abstract void shareImage(String img, boolean fullscreen);
}
