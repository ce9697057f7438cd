/*
 * Shows a pay record as a summary line and a details line that is hidden until expanded. The
 * expanded flag lives on the record itself, so when a row is rebound to another record, bind
 * restores that record's state.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.PayRecord;

/**
 * A row of the pay history: product, amount and time; expanded, also the order id, pay type
 * and status.
 */
public class PayRecordListItemView extends LinearLayout {
	public Intent intent;
	public TextView summary;
	public TextView details;
	private PayRecord boundRecord;

	public PayRecordListItemView(Context context, Intent intent) {
		super(context);
		this.intent = intent;
		setOrientation(VERTICAL);
		summary = new TextView(context);
		summary.setTextColor(0xFF333333);
		addView(summary);
		details = new TextView(context);
		details.setTextColor(0xFF757575);
		details.setVisibility(GONE);
		addView(details);
	}

	public void bind(PayRecord record, long expandOffset) {
		boundRecord = record;
		// A null record is still remembered, so a later collapse changes no record, but the texts
		// from the previous record stay on screen.
		if (record == null) {
			return;
		}
		summary.setText(record.productName + "  " + record.amount + "  " + record.time);
		details.setText("订单号：" + record.orderId + "\n" + record.payType + "  " + record.status);
		// expandOffset becomes the details' top padding in pixels, truncated to int.
		details.setPadding(0, (int) expandOffset, 0, 0);
		details.setVisibility(record.isExpanded() ? VISIBLE : GONE);
	}

	public void expand(PayRecord record) {
		if (record != null) {
			record.setExpanded(true);
		}
		details.setVisibility(VISIBLE);
	}

	public void collapse() {
		if (boundRecord != null) {
			boundRecord.setExpanded(false);
		}
		details.setVisibility(GONE);
	}

	/**
	 * Reads the view's visibility rather than the record's flag.
	 */
	public boolean isExpanded() {
		return details.getVisibility() == View.VISIBLE;
	}
}
