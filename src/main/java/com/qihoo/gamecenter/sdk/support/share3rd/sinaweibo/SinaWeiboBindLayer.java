/*
 * Turns a host Activity into a Sina Weibo bind screen when launched through LayerLauncher. run
 * stores the activity and intent, sets status bar visibility from the "screen_orientation" extra
 * (true if absent), requests window features and installs BindActivityControl to receive lifecycle
 * events. onCreateControl builds WeiBoBindView from the same activity and intent and shows it. A
 * back press passes "null" through the host callback and finishes the activity, and destroy calls
 * bindView.onFinish.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind.WeiBoBindView;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

public class SinaWeiboBindLayer implements LayerLauncher.LaunchCallback {

	public Activity activity;

	public WeiBoBindView bindView;
	public Intent intent;

	@Override
	public void run(ActivityHost host, Intent intent) {
		// The host must be an Activity; the cast is outside the try, so any other host throws
		// here.
		this.activity = (Activity) host;
		this.intent = intent;
		// The intent must carry extras, because getExtras returns null otherwise and the next line
		// dereferences it.
		Bundle bundle = this.intent.getExtras();
		LoginModuleUtils.setStatusBarVisible(bundle.getBoolean("screen_orientation", true),activity);
		// Android requires window features to be requested before setContentView, which comes
		// later in onCreateControl.
		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		this.activity.requestWindowFeature(Window.FEATURE_PROGRESS);
		// If the activity is not an ActivityControlHost, the error is only logged, no control is
		// installed and the bind view is never created.
		try {
			((ActivityControlHost) this.activity)
					.setActivityControl(new BindActivityControl(host));
		} catch (Exception e) {
			SdkLog.error("BindSinaWeiboLayer", "", e);
		}
	}

	private class BindActivityControl extends BaseActivityControl {

		public BindActivityControl(ActivityHost parentActivitHost) {
			super(parentActivitHost);
		}

		@Override
		public void onBackPressedControl() {
			super.onBackPressedControl();
			((ActivityControlHost) activity).execCallback("null");
			activity.finish();
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			SinaWeiboBindLayer.this.bindView = new WeiBoBindView(
					SinaWeiboBindLayer.this.activity,	SinaWeiboBindLayer.this.intent);
			SinaWeiboBindLayer.this.activity
					.setContentView(SinaWeiboBindLayer.this.bindView);
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
			// bindView is assigned only in onCreateControl, so destroy depends on create having
			// run.
			SinaWeiboBindLayer.this.bindView.onFinish();
		}

	}
}
