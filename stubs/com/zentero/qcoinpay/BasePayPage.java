package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zentero.qcoinpay.payview.customview.TitleBar;

/**
 * Stand-in for the coin-pay library's page base: a title bar over the page's content, with a
 * loading mark shown until the page hides it.
 */
public abstract class BasePayPage {
	public Activity activity;
	public RelativeLayout rootView;
	public ProgressBar loading;

	public BasePayPage(Activity activity) {
		this.activity = activity;
	}

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onDestroy();

	public abstract TitleBar initTitleBar();

	public abstract void initView(RelativeLayout contentRootView, Configuration configuration);

	public void initPage() {
		rootView = new RelativeLayout(activity);
		TitleBar titleBar = initTitleBar();
		rootView.addView(titleBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		RelativeLayout content = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, titleBar.getId());
		rootView.addView(content, params);
		initView(content, activity.getResources().getConfiguration());
		loading = new ProgressBar(activity);
		RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		center.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootView.addView(loading, center);
	}

	public View getView() {
		return rootView;
	}

	public boolean isLoadingShown() {
		return loading != null && loading.getVisibility() == View.VISIBLE;
	}

	public void hideLoading() {
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}
}
