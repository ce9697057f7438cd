/*
 * Fetches the floating window's red-tip text on a new thread and posts the outcome to the main
 * thread through a main-looper Handler. A result exists only when errno is 0. Any other errno, or
 * any network, parsing or other error, delivers null.
 */
package com.qihoo.gamecenter.sdk.suspend.check;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.UrlConstants;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonObject;

/*
 * 浮窗的SDK信息（红点提示文字）；请求在工作线程，结果回到主线程，失败时为null
 */
public class SdkInfoRequest {

	public interface Callback {
		void onResult(SdkInfo info);
	}

	public static class SdkInfo {
		public String redTip;
	}

	public static void requestSdkInfo(final Context context, final Callback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				SdkInfo info = null;
				try {
					String url = UrlConstants.API_HOST + "/popup/sdkinfo?appid=" + DeviceUtil.getAppId(context)
							+ "&m2=" + DeviceUtil.getM2(context);
					String ret = new HttpClient(context).get(url);
					JsonObject json = new JsonObject(ret);
					// A missing errno defaults to -1, so it counts as failure.
					if (json.optInt("errno", -1) == 0) {
						info = new SdkInfo();
						JsonObject data = json.optJSONObject("data");
						// A success without a data object still yields an SdkInfo, with an empty
						// redTip.
						info.redTip = data == null ? "" : data.optString("red_tip", "");
					}
				} catch (Throwable e) {
					SdkLog.debug("SdkInfoRequest", "no sdk info: ", e.getMessage());
				}
				final SdkInfo result = info;
				// The callback runs on the main thread on both success and failure.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onResult(result);
						}
					}
				});
			}
		}).start();
	}
}
