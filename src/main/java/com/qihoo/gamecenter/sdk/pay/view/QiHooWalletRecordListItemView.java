package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.Coupon;

/**
 * A row of the wallet's coupon list: amount, use limit, valid dates and status; greyed when the
 * coupon can't be chosen.
 */
public class QiHooWalletRecordListItemView extends LinearLayout {
	public TextView amount;
	public TextView info;

	public QiHooWalletRecordListItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		amount = new TextView(context);
		addView(amount);
		info = new TextView(context);
		info.setTextColor(0xFF757575);
		addView(info);
	}

	public void bind(Coupon coupon, boolean selectable) {
		amount.setText(coupon.getBalance() + "（满" + coupon.getCouponLimit() + "可用）");
		amount.setTextColor(selectable ? 0xFFFF8A00 : 0xFF9E9E9E);
		info.setText(coupon.getValidBegin() + " ~ " + coupon.getValidEnd() + "  " + coupon.getStatus());
		setEnabled(selectable);
	}
}
