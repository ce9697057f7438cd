/*
 * Runs the post-login guide step on the main thread. It logs the guide flags, asks the callback to
 * confirm the login through tryLogin, and then returns a JSON object carrying guide_flg through
 * onResult. The context passed to the constructor is not kept.
 */
package com.qihoo.gamecenter.sdk.login.plugin.guide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

import app.json.JsonObject;

/**
 * 登录成功后的引导步骤（guideFlag各位是要做的引导，如位2绑定手机）。本应用没有引导界面，
 * 所以确认登录仍有效（tryLogin）后就把结果交回。
 */
public class AutoLoginTask {
	public interface AutoLoginCallback {
		boolean tryLogin();

		void cancel();

		void onResult(JsonObject result);
	}

	private final boolean skipUi;
	private final boolean allowAutoLogin;
	private final int guideFlag;

	public AutoLoginTask(Context context, boolean skipUi, boolean allowAutoLogin, int guideFlag) {
		this.skipUi = skipUi;
		this.allowAutoLogin = allowAutoLogin;
		this.guideFlag = guideFlag;
	}

	public void start(final String account, final AutoLoginCallback callback) {
		// Posting to the main Looper makes start return at once, and the callback always runs
		// later on the UI thread, even when start is already called from it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Logger.logDebug("AutoLoginTask", "guide ", guideFlag, " for ", account, " skipUi ", skipUi);
				// A false return ends the task silently; neither cancel nor onResult is called
				// here.
				if (!callback.tryLogin()) {
					return;
				}
				JsonObject result = new JsonObject();
				// put is wrapped because the JSON library declares it may throw. If it does, the
				// result is still delivered, just without guide_flg.
				try {
					result.put("guide_flg", guideFlag);
				} catch (Exception ignored) {
				}
				callback.onResult(result);
			}
		});
	}
}
