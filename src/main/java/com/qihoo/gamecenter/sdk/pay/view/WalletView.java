/*
 * Builds a tab bar, a message line and one ListView shared by both tabs. Each tab switches the
 * list's adapter, shows a loading text and starts its own request, and the response fills that
 * adapter and replaces the message. The Type extra is defaulted to all and written back into the
 * caller's Intent, which the record adapter and HistoryRecordTask also receive. The close button
 * finishes the host activity directly rather than going through back handling.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.adapter.PayRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.adapter.QiHooWalletRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.task.HistoryRecordTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryCouponTask;

import app.json.JsonArray;
import app.json.JsonObject;

import java.util.ArrayList;

/**
 * The wallet (function 1030): the user's pay history and coupons, each listed from the pay
 * server, with the server's message when it can't list them. The extra "Type" "coupon" opens the
 * coupons first.
 */
public class WalletView extends LinearLayout {
	public Intent intent;
	public TextView message;
	public ListView list;
	public PayRecordAdapter recordAdapter;
	public QiHooWalletRecordAdapter couponAdapter;

	public WalletView(final Activity activity, Intent intent) {
		super(activity);
		this.intent = intent;
		// Only a missing Type is set; any value other than coupon, including all, opens the pay
		// history.
		if (intent.getStringExtra("Type") == null) {
			intent.putExtra("Type", "all");
		}
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
		LinearLayout tabs = new LinearLayout(activity);
		Button records = new Button(activity);
		records.setText("充值记录");
		records.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showRecords();
			}
		});
		tabs.addView(records, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button coupons = new Button(activity);
		coupons.setText("优惠券");
		coupons.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCoupons();
			}
		});
		tabs.addView(coupons, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(activity);
		close.setText("关闭");
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		tabs.addView(close);
		addView(tabs);
		message = new TextView(activity);
		message.setTextColor(0xFF757575);
		addView(message);
		list = new ListView(activity);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		recordAdapter = new PayRecordAdapter(activity, intent);
		couponAdapter = new QiHooWalletRecordAdapter(activity, false);
		if ("coupon".equals(intent.getStringExtra("Type"))) {
			showCoupons();
		} else {
			showRecords();
		}
	}

	public void showRecords() {
		// The adapter is switched before the request, so the list shows that adapter's earlier
		// data until the response arrives.
		list.setAdapter(recordAdapter);
		message.setText("正在加载...");
		new HistoryRecordTask(getContext(), 0, intent).start(new CancelableCallback() {
			@Override
			public void onResponse(int errorCode, String errorMessage, JsonObject content) {
				ArrayList<PayRecord> records = new ArrayList<PayRecord>();
				JsonArray array = content != null ? content.optJSONArray("records") : null;
				// A missing content or records array leaves the list empty; each element is parsed
				// by PayRecord.parse.
				for (int i = 0; array != null && i < array.length(); i++) {
					records.add(PayRecord.parse(array.optJSONObject(i)));
				}
				// The adapter is set on every response, error or not, so a failed request with no
				// records shows an empty history.
				recordAdapter.setData(records);
				// An error shows the server's message; otherwise an empty list shows 暂无充值记录 and a
				// non-empty one clears the text.
				message.setText(errorCode != 0 ? errorMessage : records.isEmpty() ? "暂无充值记录" : "");
			}

			@Override
			public void showError(Context context, int code, String errorMessage) {
			}
		});
	}

	public void showCoupons() {
		list.setAdapter(couponAdapter);
		message.setText("正在加载...");
		new QueryCouponTask(getContext(), new BaseHttpTask.Callback<QueryCouponTask.CouponQueryResult>() {
			@Override
			public void onResult(int code, String msg, QueryCouponTask.CouponQueryResult result) {
				if (code == 0 && result != null && result.isSuccess()) {
					couponAdapter.setData(result.getCoupons());
					message.setText(result.getCoupons().isEmpty() ? "暂无优惠券" : "");
				} else {
					// On failure the list is emptied, and the message is the result's errorMsg, or
					// the task's msg when no result came back.
					couponAdapter.setData(new ArrayList());
					message.setText(result != null ? result.errorMsg : msg);
				}
			}
		}).execute(CookieStore.getQid(), CookieStore.getToken(), "1", "1", "0");
	}
}
