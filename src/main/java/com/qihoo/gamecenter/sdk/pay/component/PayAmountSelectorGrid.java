/*
 * Builds a grid of amount buttons from an array of strings. Digit-only entries are fixed amounts
 * in fen; any other entry makes the number field appear. select recolours the buttons and shows or
 * hides the field. getEditPayAmount turns the choice into fen. setUnit must be called before
 * setPayAmountDataArray, because button texts and the field hint are built there.
 * setPayAmountDataArray must be called before select, which needs the field it creates.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.pay.paytype.PayCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Amount picker: one button per amount (fen, shown in yuan with the unit), three in a row. An
 * entry that is not a number ("其他") opens a field for an amount in yuan.
 */
public class PayAmountSelectorGrid extends LinearLayout {
	public String unit = "";
	public List<Button> amountButtons = new ArrayList<Button>();
	public Button selected;
	public EditText editView;
	public PayCallback doneListener;

	public PayAmountSelectorGrid(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Rebuilds from scratch: old buttons, selection and field are dropped. Worked case: five
	 * amounts give one row of three and one row of two.
	 */
	public void setPayAmountDataArray(String[] amounts) {
		removeAllViews();
		amountButtons.clear();
		selected = null;
		LinearLayout row = null;
		for (int i = 0; i < amounts.length; i++) {
			if (i % 3 == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row);
			}
			final String value = amounts[i];
			final Button button = new Button(getContext());
			button.setTag(value);
			// Fen shown as whole yuan. Worked case: "1000" with unit "元" shows "10元"; "150" shows
			// "1元", since the division drops the remainder.
			button.setText(TextUtils.isDigitsOnly(value) ? (Long.parseLong(value) / 100) + unit : value);
			button.setBackgroundColor(0xFFEEEEEE);
			button.setTextColor(0xFF333333);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(button);
				}
			});
			row.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			amountButtons.add(button);
		}
		// A new field is made on each rebuild and added after the last row.
		editView = new EditText(getContext());
		editView.setHint(unit);
		editView.setInputType(InputType.TYPE_CLASS_NUMBER);
		editView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editView.setVisibility(GONE);
		// Pressing Done on the keyboard reports result code 0 with the field as the view.
		// Returning true keeps the keyboard action consumed.
		editView.setOnEditorActionListener((v, actionId, event) -> {
			if (doneListener != null) {
				doneListener.onDone(0, v);
			}
			return true;
		});
		addView(editView);
	}

	public void select(Button button) {
		for (Button b : amountButtons) {
			b.setBackgroundColor(b == button ? 0xFFFF8A00 : 0xFFEEEEEE);
			b.setTextColor(b == button ? 0xFFFFFFFF : 0xFF333333);
		}
		selected = button;
		// A non-numeric tag means the user types the amount, so the field is shown and focused.
		boolean other = !TextUtils.isDigitsOnly((String) button.getTag());
		editView.setVisibility(other ? VISIBLE : GONE);
		if (other) {
			editView.requestFocus();
		}
	}

	public void setEditViewDoneListener(PayCallback listener) {
		doneListener = listener;
	}

	/** The picked amount in fen; 0 when nothing is picked or entered */
	public int getEditPayAmount() {
		if (selected == null) {
			return 0;
		}
		String value = (String) selected.getTag();
		if (!TextUtils.isDigitsOnly(value)) {
			value = editView.getText().toString().trim();
			if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value) || value.length() > 7) {
				return 0;
			}
			return Integer.parseInt(value) * 100;
		}
		return Integer.parseInt(value);
	}
}
