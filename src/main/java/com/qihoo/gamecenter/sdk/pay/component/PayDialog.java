/*
 * Builds a pay dialog as a vertical layout: a title hidden until set, a body frame and a row of
 * buttons. setContentView is redirected into the body, and button colours come from ResourceHelper
 * ids. show records the instance in the static current, and dismiss clears it only when the
 * instance is still the current one. A dialog whose activity is finishing or destroyed refuses to
 * show.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.pay.res.ResourceHelper;

/**
 * The pay flow's dialog: a title, a body and up to two buttons, coloured by resource-pack ids.
 * The last dialog shown is the current one.
 */
public class PayDialog extends Dialog {
	/**
	 * Written only by show and dismiss. getCurrent filters it further.
	 */
	public static PayDialog current;

	public int dialogType;
	public LinearLayout root;
	public TextView titleView;
	public FrameLayout body;
	public LinearLayout buttons;
	public Button leftButton;
	public Button rightButton;
	public boolean backKeyEnabled = true;

	public PayDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		titleView = new TextView(context);
		titleView.setTextColor(0xFF333333);
		titleView.setTextSize(16);
		titleView.setPadding(30, 24, 30, 12);
		titleView.setVisibility(View.GONE);
		root.addView(titleView);
		body = new FrameLayout(context);
		root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(buttons);
		// The superclass method is called because this class overrides setContentView to fill the
		// body only.
		super.setContentView(root);
	}

	/** The dialog showing now, or null (one left behind by a finished activity doesn't count) */
	public static PayDialog getCurrent() {
		// Also returns null for a dialog that is hidden or whose activity is ending.
		return current != null && current.isShowing() && !current.isExitRequired() ? current : null;
	}

	public void setDialogType(int type) {
		dialogType = type;
	}

	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setTitleVisibility(int visibility) {
		titleView.setVisibility(visibility);
	}

	public void setStyle(int backgroundId) {
		root.setBackgroundColor(ResourceHelper.getInstance(getContext()).getColor(backgroundId));
	}

	public void setBackgroundId(int backgroundId) {
		setStyle(backgroundId);
	}

	public void setPadding(int left, int top, int right, int bottom) {
		root.setPadding(left, top, right, bottom);
	}

	/**
	 * The left button is inserted at index 0, so it stays first even if the right button was set
	 * earlier.
	 */
	public void setLeftButton(String text, View.OnClickListener listener, int... colorIds) {
		leftButton = addButton(leftButton, 0, text, listener, colorIds);
	}

	public void setRightButton(String text, View.OnClickListener listener, int... colorIds) {
		rightButton = addButton(rightButton, buttons.getChildCount(), text, listener, colorIds);
	}

	/**
	 * Replaces any earlier button on the same side. The first colour id is the normal state and
	 * the second is pressed, defaulting to the first. Disabled always uses one fixed id. Text
	 * colour follows the normal colour's brightness. With no ids, the platform button look is
	 * kept.
	 */
	private Button addButton(Button old, int index, String text, View.OnClickListener listener, int[] colorIds) {
		if (old != null) {
			buttons.removeView(old);
		}
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		if (colorIds != null && colorIds.length > 0) {
			ResourceHelper res = ResourceHelper.getInstance(getContext());
			int normal = colorIds[0];
			int pressed = colorIds.length > 1 ? colorIds[1] : normal;
			res.applyButtonColors(button, normal, pressed, 0xC000006C);
			button.setTextColor(res.getTextColor(normal));
		}
		// The index is clamped, because removing the old button may leave fewer children than the
		// requested index.
		buttons.addView(button, Math.min(index, buttons.getChildCount()),
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public View createMessageView(String message, int gravity) {
		TextView text = new TextView(getContext());
		text.setText(message);
		text.setGravity(gravity);
		text.setTextColor(0xFF333333);
		text.setPadding(30, 30, 30, 30);
		return text;
	}

	@Override
	public void setContentView(View view) {
		setBody(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setContentView(View view, int width, int height) {
		setBody(view, width, height);
	}

	/**
	 * A view still attached elsewhere is detached first, since Android refuses to add a view that
	 * already has a parent.
	 */
	public void setBody(View view, int width, int height) {
		body.removeAllViews();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		body.addView(view, new FrameLayout.LayoutParams(width, height));
	}

	public void setAnimationEnabled(boolean enabled) {
		if (getWindow() != null) {
			// Animation style 0 turns the window animations off.
			getWindow().setWindowAnimations(enabled ? android.R.style.Animation_Dialog : 0);
		}
	}

	public void setBackKeyEnabled(boolean enabled) {
		backKeyEnabled = enabled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing Back keeps the dialog open, and super, which would cancel it, is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK && !backKeyEnabled) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void show() {
		// An ending activity gets no dialog, and current keeps its old value.
		if (isExitRequired()) {
			return;
		}
		current = this;
		super.show();
	}

	/** The activity behind is gone, so the dialog cannot be answered: the caller ends at once */
	public boolean isExitRequired() {
		Context context = getContext();
		// Unwraps ContextWrapper layers until an Activity is reached. If no activity is found, the
		// result is false.
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity
				&& (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
	}

	public boolean shouldFinish() {
		return isExitRequired();
	}

	@Override
	public void dismiss() {
		// Dismissing an older dialog leaves a newer current dialog recorded.
		if (current == this) {
			current = null;
		}
		super.dismiss();
	}
}
