package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.suspend.personal.model.ModuleItem;
import com.qihoo.gamecenter.sdk.suspend.personal.model.PersonalResult;

/**
 * 个人中心（function_code 2081）：用户昵称和服务器下发的功能模块，点模块在网页层打开它的地址
 */
public class PersonalCenterLayer implements LayerLauncher.LaunchCallback {
	public Activity activity;
	public TextView nickView;
	public LinearLayout moduleList;
	public PersonalResult result;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		nickView = new TextView(activity);
		nickView.setTextColor(Color.BLACK);
		nickView.setTextSize(18);
		nickView.setText("正在加载...");
		moduleList = new LinearLayout(activity);
		moduleList.setOrientation(LinearLayout.VERTICAL);
		root.addView(nickView);
		root.addView(moduleList);
		activity.setContentView(root);
		String pkg = intent.getStringExtra("pkg_name");
		new PersonalInterfaceTask(activity, new PersonalCallback() {
			@Override
			public void onResult(PersonalResult r) {
				show(r);
			}
		}).requestPersonalInfo(TextUtils.isEmpty(pkg) ? activity.getPackageName() : pkg, LoginInfo.getAccessToken());
	}

	public void show(PersonalResult r) {
		result = r;
		if (r == null || r.getCode() != 0 || r.getUser() == null) {
			nickView.setText("个人信息加载失败");
			return;
		}
		nickView.setText(r.getUser().getNick());
		moduleList.removeAllViews();
		if (r.getModules() == null) {
			return;
		}
		for (Object o : r.getModules()) {
			final ModuleItem item = (ModuleItem) o;
			Button b = new Button(activity);
			String name = item.getName();
			b.setText(TextUtils.isEmpty(name) ? PersonalResult.getDisplayName(item.getKey()) : name);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(item.getValue())) {
						BBSHelper.startWapBbs(activity, new Intent(), item.getValue(), "personal");
					}
				}
			});
			moduleList.addView(b);
		}
	}

	/** 关闭时回调空结果 */
	public void close() {
		((ActivityControlHost) activity).execCallback("{}");
		activity.finish();
	}
}
