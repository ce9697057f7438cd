/*
 * Keeps a process-wide set of StateListener objects and one BroadcastReceiver for connectivity
 * changes and screen on/off. The first addListener registers the receiver on the application
 * context. Each matching broadcast is handed to EventReporter.executor as a ReportTask, which
 * reads the network type and connection state once and then calls the matching method on every
 * listener.
 */
package com.qihoo.qpush.report.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.qpush.report.ReportTask;
import com.qihoo.qpush.report.event.EventReporter;

import java.util.Collection;
import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConnectivityMonitor {
	/**
	 * A copy-on-write set ignores duplicate listeners and lets the task iterate while other
	 * threads add to it.
	 */
	public static Collection listeners = new CopyOnWriteArraySet();
	/**
	 * Set only after registerReceiver succeeds, so a failed registration is tried again by the
	 * next addListener.
	 */
	public static boolean registered = false;
	public static BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();

				ReportUtil.log("BM", action);

				// Any other action is ignored; a null action throws inside the try and is only
				// logged.
				if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
					ReportUtil.log("BM", "网络状态已经改变");
					dispatchAction(context, action);
				} else if (action.equals("android.intent.action.SCREEN_ON")) {
					ReportUtil.log("BM", "屏幕已解锁");
					dispatchAction(context, action);
				} else if (action.equals("android.intent.action.SCREEN_OFF")) {
					ReportUtil.log("BM", "已锁屏");
					dispatchAction(context, action);
				}
			} catch (Throwable e) {
				ReportUtil.log("BM", "", e);
			}
		}
	};

	public static void addListener(Context context, StateListener listener) {
		listeners.add(listener);
		registerReceiver2(context);
	}

	public static void registerReceiver2(Context context) {
		ReportUtil.log("BM", "StartRegisterReceiver:" + registered + ",listeners.size:" + listeners.size());

		if (!registered) {
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				filter.addAction("android.intent.action.SCREEN_ON");
				filter.addAction("android.intent.action.SCREEN_OFF");

				// Registering on the application context keeps the receiver independent of any
				// single activity.
				context.getApplicationContext().registerReceiver(receiver, filter);
				registered = true;
			} catch (Throwable e) {
				ReportUtil.log("BM", "registerBroadcastReceiver", e);
			}
		}

		ReportUtil.log("BM", "EndRegisterReceiver:" + registered + ",listeners.size:" + listeners.size());
	}

	public static void dispatchAction(Context context, String action) {
		notifyListeners(context, action);
	}

	public static void notifyListeners(final Context context, final String action) {
		ReportTask runnable = new ReportTask() {
			@Override
			public void runTask() {
				try {
					// Network state is sampled once per broadcast, so every listener sees the same
					// values.
					int networkType = ReportUtil.getNetworkType(context);
					boolean isConnected = ReportUtil.isNetworkConnected(context);
					Collection listeners = getListeners();

					Iterator iterator = listeners.iterator();

					while (iterator.hasNext()) {
						StateListener listener = (StateListener) iterator.next();

						// The try wraps the whole loop, so an exception from one listener skips
						// the listeners after it.
						if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
							listener.onConnectivityChanged(isConnected, networkType);
						} else if (action.equals("android.intent.action.SCREEN_ON")) {
							listener.onScreenOn(isConnected, networkType);
						} else if (action.equals("android.intent.action.SCREEN_OFF")) {
							listener.onScreenOff(isConnected, networkType);
						}
					}
				} catch (Throwable e) {
					ReportUtil.log("BM", "", e);
				}
			}
		};

		// Listener callbacks run through the executor instead of inside onReceive.
		EventReporter.executor.execute(runnable);
	}

	public static Collection getListeners() {
		return listeners;
	}

	public static interface StateListener extends EventListener {
		public abstract void onConnectivityChanged(boolean connected, int networkType);

		public abstract void onScreenOn(boolean connected, int networkType);

		public abstract void onScreenOff(boolean connected, int networkType);
	}
}
