/*
 * Builds the cashier layout top to bottom in the constructor, then fills the pay-type list and
 * asks the server for the usable coupon count. The first of these has to come late, because
 * selecting a type sets the text of views built earlier. The shared Intent carries the caller's
 * extras in and is also written to: setUserInputAmount stores pay_amount there for the orders to
 * read. The chosen PayExplainItem is kept in selected and handed to APayContainer by pay(). The
 * same container receives the host activity's result and resume events. Until setUserInputAmount
 * runs, amount stays 0 and the amount line stays blank.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.PayExplainItem;
import com.qihoo.gamecenter.sdk.pay.paytype.PayExplainUtils;
import com.qihoo.gamecenter.sdk.pay.paytype.PayFlowHelper;
import com.qihoo.gamecenter.sdk.pay.paytype.PayPrefs;
import com.qihoo.gamecenter.sdk.pay.paytype.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.res.ResourceHelper;
import com.qihoo.gamecenter.sdk.pay.task.CouponExchangeTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryCouponTotalTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay center: the product and amount, the coin balance and coupons, the pay types the game
 * allows with the explanation of the chosen one, and the button that starts its channel.
 * Closing it is the activity's back: the pay activity asks first.
 */
public class PayCenter extends LinearLayout {
	public Activity activity;
	public Intent intent;
	public ArrayList<Coupon> coupons;
	/**
	 * Amount to pay in fen; 0 until setUserInputAmount runs, and pay() checks it against the
	 * selected type's limits.
	 */
	public long amount;
	/**
	 * Pay types left after the pay_type_definition filter, in the order PayTypeUtils returned
	 * them; each has one button in typeList tagged with the item.
	 */
	public List<PayExplainItem> payTypes = new ArrayList<PayExplainItem>();
	/**
	 * Null until buildPayTypes selects a type, and stays null when no type passes the filter, in
	 * which case pay() only shows a toast.
	 */
	public PayExplainItem selected;
	public APayContainer payContainer;
	public TextView amountView;
	public TextView couponView;
	public TextView explainView;
	public LinearLayout typeList;
	public Button payButton;

	public PayCenter(Activity activity, Intent intent, ArrayList<Coupon> coupons) {
		super(activity);
		this.activity = activity;
		this.intent = intent;
		// A null coupon list becomes an empty one, so the count shown below and exchangeCoupon's
		// add can use it without checks.
		this.coupons = coupons != null ? coupons : new ArrayList<Coupon>();
		payContainer = new APayContainer(activity, intent);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
		int pad = DeviceUtil.dpToPx(activity, 12);
		setPadding(pad, pad, pad, pad);

		LinearLayout header = new LinearLayout(activity);
		TextView title = text("收银台", 18, 0xFF333333);
		header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(activity);
		close.setText("关闭");
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PayCenter.this.activity.onBackPressed();
			}
		});
		header.addView(close);
		addView(header);

		addView(text(intent.getStringExtra("product_name"), 15, 0xFF333333));
		// Blank until setUserInputAmount fills it.
		amountView = text("", 15, 0xFFFF8A00);
		addView(amountView);
		String marquee = intent.getStringExtra("marquee_text");
		if (!TextUtils.isEmpty(marquee)) {
			addView(text(marquee, 13, 0xFF757575));
		}
		long balance = DeviceUtil.parseAmount(intent.getStringExtra("qihoo_amount"));
		// The balance line appears only for a parsed value of 0 or more; for example 1550 shows as
		// 15.5元.
		if (balance >= 0) {
			addView(text("平台币余额：" + yuan(balance) + "元", 13, 0xFF757575));
		}

		LinearLayout couponRow = new LinearLayout(activity);
		couponView = text("", 13, 0xFF757575);
		couponView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PayFlowHelper.startCouponSelection(PayCenter.this.activity, PayCenter.this.intent,
						new APayContainer.ResultCallback() {
							@Override
							public void onResult(ArrayList list) {
								ToastUtil.show(PayCenter.this.activity, "没有可用的优惠券");
							}
						});
			}
		});
		couponRow.addView(couponView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button exchange = new Button(activity);
		exchange.setText("兑换");
		exchange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exchangeCoupon();
			}
		});
		couponRow.addView(exchange);
		addView(couponRow);
		// Shows the count of the coupons passed in; queryCouponTotal replaces it with the server's
		// usable count if that request succeeds.
		showCouponCount(String.valueOf(this.coupons.size()));

		ScrollView scroll = new ScrollView(activity);
		typeList = new LinearLayout(activity);
		typeList.setOrientation(VERTICAL);
		scroll.addView(typeList);
		// Height 0 with weight 1 lets the scrolling type list take the space left between the
		// coupon row and the explanation, keeping the pay button on screen.
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		explainView = text("", 12, 0xFF757575);
		addView(explainView);

		payButton = new Button(activity);
		ResourceHelper.getInstance(activity).applyButtonColors(payButton, 0xC000006B, 0xC000006D, 0xC000006C);
		payButton.setTextColor(0xFFFFFFFF);
		payButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		addView(payButton);

		// Must run after explainView and payButton exist, since selecting the first type sets
		// their text.
		buildPayTypes();
		queryCouponTotal();
	}

	private TextView text(String s, int sp, int color) {
		TextView t = new TextView(activity);
		t.setText(s);
		t.setTextSize(sp);
		t.setTextColor(color);
		return t;
	}

	/**
	 * Formats fen as yuan: whole amounts have no decimals, others use a double division, e.g. 1000
	 * gives "10", 1050 gives "10.5", 1005 gives "10.05".
	 */
	private static String yuan(long fen) {
		return fen % 100 == 0 ? String.valueOf(fen / 100) : String.valueOf(fen / 100.0);
	}

	/** The cached pay types, those the caller names in pay_type_definition if it names any */
	private void buildPayTypes() {
		List list = PayTypeUtils.getPayTypes(activity, intent);
		String[] allowed = intent.getStringArrayExtra("pay_type_definition");
		String wanted = PayTypeUtils.getPayTypeCode(intent.getIntExtra("function_code", 0));
		if (list != null) {
			for (Object o : list) {
				PayExplainItem item = (PayExplainItem) o;
				// A missing or empty definition keeps every cached type; codes match
				// case-insensitively, and null entries in the definition never match.
				if (allowed == null || allowed.length == 0 || contains(allowed, item.getCode())) {
					payTypes.add(item);
				}
			}
		}
		// Buttons are rebuilt from payTypes; each tag holds its item so select can find its button
		// by identity.
		typeList.removeAllViews();
		for (final PayExplainItem item : payTypes) {
			Button b = new Button(activity);
			b.setText(item.getName());
			b.setTag(item);
			b.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(item);
				}
			});
			typeList.addView(b);
			// The first type is selected as a default, then any type whose code matches the
			// function_code's type overrides it; with several matches the last one wins.
			if (selected == null || item.getCode().equalsIgnoreCase(wanted)) {
				select(item);
			}
		}
	}

	private static boolean contains(String[] codes, String code) {
		for (String c : codes) {
			if (c != null && c.equalsIgnoreCase(code)) {
				return true;
			}
		}
		return false;
	}

	public void select(PayExplainItem item) {
		selected = item;
		for (int i = 0; i < typeList.getChildCount(); i++) {
			View v = typeList.getChildAt(i);
			// Compares the tag by reference, so only the button built for this exact item is
			// highlighted.
			boolean on = v.getTag() == item;
			v.setBackgroundColor(on ? 0xFFFF8A00 : 0xFFEEEEEE);
			((Button) v).setTextColor(on ? 0xFFFFFFFF : 0xFF333333);
		}
		// Falls back to 立即支付 when the type has no action text of its own.
		payButton.setText(TextUtils.isEmpty(item.getActionText()) ? "立即支付" : item.getActionText());
		// only the types with a stored or default explanation have one
		String key = PayExplainUtils.explainKey(item.getCode());
		// The item's tip is the explanation unless the check below finds a stored or default one
		// for the key.
		String explain = item.getTip();
		if (!TextUtils.isEmpty(SharedPrefsUtil.getString(activity, key)) || PayExplainUtils.defaultExplains().containsKey(key)) {
			explain = PayExplainUtils.loadExplain(activity, intent, item);
		}
		explainView.setText(explain != null ? explain : "");
	}

	public PayExplainItem getSelected() {
		return selected;
	}

	/** The amount to pay, in fen; the orders read it as pay_amount */
	public void setUserInputAmount(long amount) {
		// A value of 0 or less falls back to the caller's amount extra as parsed by DeviceUtil.
		if (amount <= 0) {
			amount = DeviceUtil.parseAmount(intent.getStringExtra("amount"));
		}
		this.amount = amount;
		// Stored as a decimal string of fen, e.g. 1250 gives pay_amount "1250" and shows 金额：12.5元.
		intent.putExtra("pay_amount", String.valueOf(amount));
		amountView.setText("金额：" + yuan(amount) + "元");
	}

	public void pay() {
		if (selected == null) {
			ToastUtil.show(activity, "请选择支付方式");
			return;
		}
		// Rejects amounts below the type's minimum, and above its maximum only when that maximum
		// is positive, so 0 means no upper limit; e.g. with min 100 and max 0, 50 is refused and
		// 500000 passes.
		if (amount < selected.getMinMoney() || (selected.getMaxMoney() > 0 && amount > selected.getMaxMoney())) {
			ToastUtil.show(activity, "该支付方式不支持此金额");
			return;
		}
		// The type is stored as last used before startPay, so it is kept even if the payment later
		// fails.
		PayPrefs.setLastPayType(activity, selected.getCode());
		payContainer.startPay(selected);
	}

	private void showCouponCount(String count) {
		couponView.setText("优惠券：" + count + "张");
	}

	private void queryCouponTotal() {
		new QueryCouponTotalTask(activity, new BaseHttpTask.Callback<QueryCouponTotalTask.CouponTotalResult>() {
			@Override
			public void onResult(int code, String msg, QueryCouponTotalTask.CouponTotalResult result) {
				// On any failure the locally counted value stays on screen.
				if (code == 0 && result != null && result.isSuccess()) {
					showCouponCount(result.getUsableCount());
				}
			}
		}).execute(CookieStore.getQid(), intent.getStringExtra("access_token"));
	}

	private void exchangeCoupon() {
		// The single input field is the exchange code, read back as values[0].
		payContainer.input("兑换优惠券", new String[] { "兑换码" }, new APayContainer.InputCallback() {
			@Override
			public void onInput(String[] values) {
				new CouponExchangeTask(activity, new BaseHttpTask.Callback<CouponExchangeTask.CouponExchangeResult>() {
					@Override
					public void onResult(int code, String msg, CouponExchangeTask.CouponExchangeResult result) {
						if (code == 0 && result != null && result.isSuccess() && result.getData() != null) {
							// The new coupon joins the local list and the shown count is
							// recomputed from that list, replacing any server count shown before.
							coupons.add(result.getData());
							showCouponCount(String.valueOf(coupons.size()));
							ToastUtil.show(activity, "兑换成功");
						} else {
							// Prefers the server's error text when a result came back, otherwise
							// the task's message.
							ToastUtil.show(activity, result != null ? result.getErrmsg() : msg);
						}
					}
				}, false).execute(CookieStore.getQid(), intent.getStringExtra("access_token"), values[0]);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		payContainer.onActivityResult(requestCode, resultCode, data);
	}

	/** Back asks whether to leave (the exit dialog: 退出 gives -1, 继续支付 stays); the host's own back handling is not run */
	public boolean onBackPressed() {
		PayFlowHelper.showExitOrReloginDialog(activity, true, -1, true);
		return false;
	}

	public void onPause() {
	}

	public void onResume() {
		payContainer.onReturn();
	}

	public APayContainer getAlipayContainer() {
		return payContainer;
	}
}
