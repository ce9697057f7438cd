package com.qihoo.updatesdk.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbevan.model.AppUpdateInfo;
import com.lanbevan.update.UpdateEngine;
import com.lanbevan.update.UpdateUtils;
import com.lanbevan.updatesdk.widget.ThemeManager;

/**
 * The update prompt: name, version, size and notes of the update. Confirm hands the update to the
 * app-store app (UpdateUtils.startAppStoreUpdate) or, where it can't, starts this app's own
 * (UpdateEngine.startUpdate); cancel closes. Style 1 shows it in portrait, 0 in landscape.
 */
public class UpdateTipDialogActivity extends Activity {

	public static final String EXTRA_TASK_ID = "task_id";
	public static final String EXTRA_INFO = "update_info";
	public static final String EXTRA_STYLE = "style";

	public AppUpdateInfo info;
	public Button confirm;
	public Button cancel;

	public static void show(Context ctx, int taskId, AppUpdateInfo info, int style) {
		Intent intent = new Intent(ctx, UpdateTipDialogActivity.class);
		intent.putExtra(EXTRA_TASK_ID, taskId);
		intent.putExtra(EXTRA_INFO, info);
		intent.putExtra(EXTRA_STYLE, style);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info = getIntent().getParcelableExtra(EXTRA_INFO);
		if (info == null) {
			finish();
			return;
		}
		setRequestedOrientation(getIntent().getIntExtra(EXTRA_STYLE, 1) == 1
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setTitle("Update");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(Color.WHITE);

		TextView title = text(info.name + " " + (info.versionName == null ? "" : info.versionName), 18);
		root.addView(title);
		root.addView(text(String.format("%.1f MB", info.apkSize / 1048576f), 14));
		if (!TextUtils.isEmpty(info.updateText)) {
			root.addView(text(info.updateText, 14));
		}

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		cancel = new Button(this);
		cancel.setText("Later");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirm = new Button(this);
		confirm.setText("Update");
		confirm.setTextColor(Color.WHITE);
		int color = ThemeManager.getInstance().getColor();
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(darker(color)));
		bg.addState(new int[0], new ColorDrawable(color));
		confirm.setBackground(bg);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the app-store app takes the update when it is there and trusted; else this app's own download
				if (UpdateUtils.startAppStoreUpdate(UpdateTipDialogActivity.this, info.apkId, false) != 0) {
					UpdateEngine.getInstance().startUpdate(info);
				}
				finish();
			}
		});
		LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(cancel, half);
		buttons.addView(confirm, half);
		root.addView(buttons);
		setContentView(root);
	}

	private TextView text(String s, int sp) {
		TextView t = new TextView(this);
		t.setText(s);
		t.setTextSize(sp);
		t.setTextColor(Color.BLACK);
		return t;
	}

	private static int darker(int color) {
		return Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
	}
}
