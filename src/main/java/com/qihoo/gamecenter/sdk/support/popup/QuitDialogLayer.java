/*
 * Replaces the host Activity's content with a quit prompt, reports one choice, then finishes.
 * Every button click and the back key go through answer, which sends a JSON result through
 * execCallback; forum and service clicks first open their page. A QuitInfoTask runs in the
 * background and, on success, stores the customer-service URL and shows the service button if that
 * URL is not empty.
 */
package com.qihoo.gamecenter.sdk.support.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LayerLauncher;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonObject;

/**
 * 退出对话框（function_code 2050）：退出游戏、继续游戏、论坛，以及服务器下发了客服地址时的客服。
 * 结果 {"which":int,"label":按钮文字}：0 退出，1 继续（也是返回键），2 论坛，3 客服。
 */
public class QuitDialogLayer implements LayerLauncher.LaunchCallback {
	public static final int WHICH_EXIT = 0;
	public static final int WHICH_CONTINUE = 1;
	public static final int WHICH_FORUM = 2;
	public static final int WHICH_SERVICE = 3;

	public Activity activity;
	public Button serviceButton;
	public String kefuUrl;

	@Override
	public void run(ActivityHost host, Intent intent) {
		activity = (Activity) host;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(activity);
		title.setText("确定要退出游戏吗？");
		title.setTextColor(Color.BLACK);
		title.setTextSize(18);
		root.addView(title);
		root.addView(button("退出游戏", WHICH_EXIT));
		root.addView(button("继续游戏", WHICH_CONTINUE));
		root.addView(button("论坛", WHICH_FORUM));
		serviceButton = button("客服", WHICH_SERVICE);
		// Hidden until QuitInfoTask returns a non-empty URL, so a visible service button always
		// has kefuUrl to open.
		serviceButton.setVisibility(View.GONE);
		root.addView(serviceButton);
		activity.setContentView(root);
		((ActivityControlHost) activity).setActivityControl(new BaseActivityControl(host) {
			@Override
			public void onBackPressedControl() {
				// Back is answered the same way as tapping the continue button.
				answer(WHICH_CONTINUE, "继续游戏");
			}
		});
		new QuitInfoTask(activity, new BaseHttpTask.Callback() {
			@Override
			public void onResult(int code, String msg, Object result) {
				// A nonzero code or a null result leaves the service button hidden.
				if (code == 0 && result != null) {
					kefuUrl = ((QuitInfoTask.QuitInfoResult) result).getKefu();
					serviceButton.setVisibility(TextUtils.isEmpty(kefuUrl) ? View.GONE : View.VISIBLE);
				}
			}
		}).execute();
	}

	private Button button(final String label, final int which) {
		Button b = new Button(activity);
		b.setText(label);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is opened before answer finishes the Activity.
				if (which == WHICH_FORUM) {
					BBSHelper.openBbs(activity, "", null);
				} else if (which == WHICH_SERVICE) {
					// A fresh empty Intent is passed, and "tuichu" is the source tag given with
					// the server URL.
					BBSHelper.startWapBbs(activity, new Intent(), kefuUrl, "tuichu");
				}
				// Runs for every button, so choosing forum or service also closes the dialog and
				// reports that choice.
				answer(which, label);
			}
		});
		return b;
	}

	public void answer(int which, String label) {
		// Example: pressing back gives {"which":1,"label":"继续游戏"}.
		JsonObject json = new JsonObject();
		json.put("which", which);
		json.put("label", label);
		SdkLog.debug("QuitDialog", "answer ", json);
		((ActivityControlHost) activity).execCallback(json.toString());
		activity.finish();
	}
}
