/*
 * Keeps one manager per Activity in a weak map, and a lifecycle callback registered once drops
 * each entry when its Activity is destroyed. show rebuilds a horizontal row and adds it to the
 * Activity's content view; the row holds a draggable orange icon with a red dot, an optional
 * message strip and a hidden menu. Touching the icon either drags the row or, without movement,
 * toggles the menu. showPage fills the menu with one of two pages and reports page events to the
 * FloatingIconCallback. The visible and message fields survive rebuilds, because show reapplies
 * them.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.RSUtil;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatInfoRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 浮窗图标：在游戏 Activity 的内容上方放一个可拖动的圆形图标，点开后显示菜单。
 * 菜单项超过5个时第一页显示前4个和“更多”，点“更多”显示其余各项。
 */
public class FloatingIconManager {
	/**
	 * Weak keys let an Activity be collected even while it is mapped; the destroy callback removes
	 * entries sooner. The class lock guards every access.
	 */
	private static final Map<Activity, FloatingIconManager> managers = new WeakHashMap<Activity, FloatingIconManager>();
	/**
	 * With 7 items, page one shows items 0 to 3 plus moreItem, and page two shows items 4 to 6.
	 */
	private static final int MAX_CELLS = 5;
	/**
	 * Registration happens on the first call whose Activity has an Application, and then applies
	 * to every Activity in that app.
	 */
	private static boolean lifecycleRegistered;

	public final Activity activity;
	public LinearLayout root;
	public TextView icon;
	public TextView messageView;
	public View redDot;
	public FloatingIconMenu menu;
	public List<FloatingIconCallback.FloatingIconEvent> items = new ArrayList<FloatingIconCallback.FloatingIconEvent>();
	public FloatingIconCallback.FloatingIconEvent moreItem;
	public FloatingIconCallback callback;
	public String message;
	public boolean visible = true;

	private FloatingIconManager(Activity activity) {
		this.activity = activity;
	}

	/** 没有 Activity 时返回 null */
	public static synchronized FloatingIconManager forActivity(Activity activity) {
		if (activity == null) {
			return null;
		}
		if (!lifecycleRegistered && activity.getApplication() != null) {
			lifecycleRegistered = true;
			activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityDestroyed(Activity a) {
					synchronized (FloatingIconManager.class) {
						managers.remove(a);
					}
				}
				@Override public void onActivityCreated(Activity a, Bundle b) {}
				@Override public void onActivityStarted(Activity a) {}
				@Override public void onActivityResumed(Activity a) {}
				@Override public void onActivityPaused(Activity a) {}
				@Override public void onActivityStopped(Activity a) {}
				@Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			});
		}
		FloatingIconManager manager = managers.get(activity);
		if (manager == null) {
			manager = new FloatingIconManager(activity);
			managers.put(activity, manager);
		}
		return manager;
	}

	public boolean isShowing() {
		return root != null && root.getParent() != null;
	}

	public void show(List<FloatingIconCallback.FloatingIconEvent> items, FloatingIconCallback.FloatingIconEvent moreItem,
			FloatingIconCallback cb, FloatInfoRequest.FloatConfigResult info) {
		// Removes any previous row, so repeated show calls never stack icons.
		destroy();
		// Copies the list, so later changes by the caller do not alter the pages.
		this.items = new ArrayList<FloatingIconCallback.FloatingIconEvent>(items);
		this.moreItem = moreItem;
		this.callback = cb;
		// The icon is 48dp; the red dot is a quarter of that size, pinned to the top-end corner.
		int size = RSUtil.dpToPx(activity, 48);
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);

		FrameLayout iconFrame = new FrameLayout(activity);
		icon = new TextView(activity);
		icon.setText("游");
		icon.setTextColor(Color.WHITE);
		icon.setGravity(Gravity.CENTER);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(0xFFFB6A00);
		icon.setBackground(circle);
		iconFrame.addView(icon, new FrameLayout.LayoutParams(size, size));
		redDot = new View(activity);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.RED);
		redDot.setBackground(dot);
		// The dot shows only when a config is given and its redTip is positive.
		redDot.setVisibility(info != null && info.redTip > 0 ? View.VISIBLE : View.GONE);
		iconFrame.addView(redDot, new FrameLayout.LayoutParams(size / 4, size / 4, Gravity.TOP | Gravity.END));
		root.addView(iconFrame);

		messageView = new TextView(activity);
		messageView.setTextColor(Color.BLACK);
		messageView.setBackgroundColor(0xFFFFF3E0);
		root.addView(messageView);
		// Reapplies a message that was set before this view existed, hiding the strip when the
		// message is empty.
		setMessage(message);

		menu = new FloatingIconMenu(activity);
		menu.setVisibility(View.GONE);
		root.addView(menu);

		// The listener sits on the icon, but it moves the whole row through translation.
		icon.setOnTouchListener(new DragListener());
		ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
		root.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** 点图标：收起或打开菜单 */
	public void onIconClick() {
		if (menu == null) {
			return;
		}
		// A second tap closes the menu without firing any event.
		if (menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
			return;
		}
		if (redDot != null) {
			redDot.setVisibility(View.GONE);
		}
		// Code 5 is sent before the page's own code, so opening the menu yields 5 and then 1.
		callback.onFloatIconEvent(5);
		showPage(true);
	}

	/** 第一页：不超过5项时全部，否则前4项和“更多”；第二页：其余各项 */
	public void showPage(boolean first) {
		List<FloatingIconCallback.FloatingIconEvent> cells = new ArrayList<FloatingIconCallback.FloatingIconEvent>();
		// Five or fewer items fit on one page, so both pages show the same list and moreItem is
		// unused.
		if (items.size() <= MAX_CELLS) {
			cells.addAll(items);
		} else if (first) {
			cells.addAll(items.subList(0, MAX_CELLS - 1));
			cells.add(moreItem);
		} else {
			cells.addAll(items.subList(MAX_CELLS - 1, items.size()));
		}
		menu.setItems(cells, new FloatingIconMenu.OnCellClickListener() {
			@Override
			public void onCellClick(FloatingIconCallback.FloatingIconEvent event) {
				// Compares by reference, so only the exact moreItem object switches to page two.
				if (event == moreItem) {
					showPage(false);
					return;
				}
				menu.setVisibility(View.GONE);
				callback.onMenuItemClick(event);
			}
		});
		menu.setVisibility(View.VISIBLE);
		// Reports 1 for page one and 4 for page two, after the menu is made visible.
		callback.onFloatIconEvent(first ? 1 : 4);
	}

	public void destroy() {
		if (root != null && root.getParent() instanceof ViewGroup) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		// visible, message and items are kept for the next show; only the view references are
		// cleared.
		root = null;
		menu = null;
		icon = null;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		// Before show or after destroy, only the flag is stored.
		if (root != null) {
			root.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setMessage(String msg) {
		this.message = msg;
		if (messageView != null) {
			messageView.setText(msg);
			messageView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		}
	}

	/** 拖动图标移动浮窗，移动距离小于点击阈值时当作点击 */
	private class DragListener implements View.OnTouchListener {
		/**
		 * Raw touch point and row translation captured at ACTION_DOWN; each move is applied
		 * relative to them.
		 */
		private float downX, downY, startX, startY;
		private boolean moved;

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = e.getRawX();
				downY = e.getRawY();
				startX = root.getTranslationX();
				startY = root.getTranslationY();
				moved = false;
				// Consuming DOWN is needed to receive the MOVE and UP events that follow.
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
				// Uses Manhattan distance against the touch slop; for example, with a slop of 16
				// px, dx 10 and dy 8 give 18, so the touch counts as a drag.
				if (Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(activity).getScaledTouchSlop()) {
					moved = true;
				}
				// The row follows the finger even inside the slop; only the click decision depends
				// on it.
				root.setTranslationX(startX + dx);
				root.setTranslationY(startY + dy);
				return true;
			case MotionEvent.ACTION_UP:
				if (!moved) {
					onIconClick();
				}
				return true;
			default:
				// ACTION_CANCEL lands here, so a cancelled touch never counts as a click.
				return false;
			}
		}
	}
}
