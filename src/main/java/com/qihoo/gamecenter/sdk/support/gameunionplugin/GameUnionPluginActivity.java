/*
 * Hosts a short-lived screen that fetches a parameter list for a url extra over HTTP and passes
 * it, with that url, to GameUnionPluginHelper.callGameUnionPlugin before closing. The layer
 * launcher calls run first. It stores the host activity and intent, requests window features, sets
 * the orientation and installs GameUnionPluginControl. That control's onCreateControl then calls
 * initLayout, which builds a dimmed layout with a progress view. It then either finishes at once
 * or starts fetchParams. fetchParams works on a background thread and posts back to the UI thread,
 * where finishWithResult closes the activity.
 */
package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.http.HttpHelper;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.support.utils.OrientationUtils;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonObject;

import java.net.URLEncoder;

public class GameUnionPluginActivity implements LayerLauncher.LaunchCallback {

	private Activity activity;
	private Intent intent;
	private String url;
	private ProgressView progressView;

	@Override
	public void run(ActivityHost host, Intent intent) {
		SdkLog.debug("GameUnionPluginLayer", "run entry!");
		this.activity = (Activity)host;
		this.intent = intent;
		this.url = this.intent.getStringExtra("url");
		// Window features are requested here in run because Android accepts them only before
		// content is set, and setContentView comes later in initLayout.
		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// A missing extra defaults to landscape; handleGameUnionUrl sets it from the caller's
		// current configuration.
		boolean landscape = intent.getBooleanExtra("screen_orientation", true);
		SdkLog.debug("GameUnionPluginLayer", "landscape: ", landscape);
		OrientationUtils.setOrientation(landscape, this.activity);

		// If the host is not an ActivityControlHost, the error is logged and run returns;
		// initLayout is called only from this control's onCreateControl, so no layout is built and
		// no fetch starts.
		try {
			((ActivityControlHost) activity)
					.setActivityControl(new GameUnionPluginControl((ActivityHost) activity));
		} catch (Throwable t) {
			SdkLog.error("GameUnionPluginLayer", "Set contorl error: ", t);
		}
	}
	
	private void fetchParams() {
		// The progress view is shown before the worker starts and stays up until finishWithResult
		// finishes the activity.
		progressView.show("");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String requestUrl = "" + URLEncoder.encode(url) + "&pname="
							+ activity.getPackageName();
					SdkLog.debug("GameUnionPluginLayer", "url: ", requestUrl);
					HttpHelper client = HttpHelper.getInstance(activity.getApplicationContext());
					String res = client.doGet(requestUrl);
					SdkLog.debug("GameUnionPluginLayer", "res: ", res);
					// A reply that is not JSON or lacks content.data.list is logged here, and the
					// raw response is still posted as a success; only an exception thrown while
					// building the URL or making the request leads to postResult(false, null).
					try {
						JsonObject jsonObject = new JsonObject(res);
						res = jsonObject.getJSONObject("content")
								.getJSONObject("data").getJSONArray("list")
								.toString();
					} catch (Throwable throwable) {
						SdkLog.error("GameUnionPluginLayer",
								"get data list error: ", throwable);
					}
					SdkLog.debug("GameUnionPluginLayer", "param res: ", res);
					postResult(true, res);
					return;
				} catch (Throwable throwable) {
					SdkLog.error("GameUnionPluginLayer", "fetchParams error: ", throwable);
				}
				postResult(false, null);
			}
			
			private void postResult(final boolean isOk, final String result) {
				// finishWithResult touches the activity, so it is moved onto the UI thread rather
				// than run on the worker.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						finishWithResult(isOk, result);
					}
				});
			}
		}).start();
	}
	
	private void initLayout() {
		activity.getWindow().setBackgroundDrawable(null);
		FrameLayout contentLayout = new FrameLayout(activity);
		// semi-transparent black
		int bgColor = 1073741824;
		contentLayout.setBackgroundColor(bgColor);
		activity.setContentView(contentLayout);
		this.progressView = new ProgressView(activity);
		FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		progressView.setLayoutParams(progressLp);
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		contentLayout.addView(progressView);
		// An empty or missing url closes the activity with no request and no plugin call.
		if (TextUtils.isEmpty(url)) {
			activity.finish();
		} else {
			fetchParams();
		}
	}
	
	private void finishWithResult(boolean isOk, String data) {
		// On failure nothing is forwarded to the plugin; in both cases the activity closes.
		if (isOk) {
			GameUnionPluginHelper.callGameUnionPlugin(activity, url, data);
		}
		activity.finish();
	}
	
	/**
	 * Routes the host activity's lifecycle callbacks into this class; it is installed in run.
	 */
	private class GameUnionPluginControl extends BaseActivityControl {

		public GameUnionPluginControl(ActivityHost host) {
			super(host);
		}
		
		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			initLayout();
		}
		
		/**
		 * The empty body means this control does nothing on a back press.
		 */
		@Override
		public void onBackPressedControl() {
		}
	}
}
