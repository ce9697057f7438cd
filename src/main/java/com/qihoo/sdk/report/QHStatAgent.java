/*
 * Entry point of game SDK reporting. init runs once per process: it sets up ConfigHelper and the
 * ReportSender protocols and registers a network listener. When the network is available and
 * uploadFailed is set, that listener asks CommonUtils to send all stored packages. onEvent and
 * onError each call init and take the time on the calling thread, then build and save the entry on
 * the TaskExecutor, so the save happens later and in the executor's order.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import app.json.JsonObject;

import com.qihoo.sdk.report.base.CommonUtils;
import com.qihoo.sdk.report.base.ConfigHelper;
import com.qihoo.sdk.report.base.NetworkEventReceiver;
import com.qihoo.sdk.report.base.ReportPayloads;
import com.qihoo.sdk.report.executor.TaskExecutor;
import com.qihoo.sdk.report.network.ReportSender;
import com.qihoo.sdk.report.store.ReportStoreHelper;

import java.util.HashMap;

/**
 * 游戏SDK统计的入口：事件与错误先存储，实时策略下立即发送，否则在网络恢复、亮屏时发送
 */
public class QHStatAgent {
	/**
	 * 设置自定义数据在哪一类上报,默认是L5
	 */
	public enum DataUploadLevel {
		L1, L5, L9
	}

	/** A/B测试接口，由宿主设置 */
	public interface ABTestAPI {
		String getTestInfo(Context context);

		String getTestConfig(Context context, String event);
	}

	public static ABTestAPI qhABTestAPI;
	public static boolean loggingEnabled = false;
	public static boolean uploadFailed = false;
	public static boolean initialized = false;
	public static String channel;

	public static synchronized void init(Context context) {
		// Synchronized together with the flag so concurrent first calls register the listener only
		// once. The flag is set only after setup finishes, so if setup throws it stays false and a
		// later call tries again.
		if (initialized) {
			return;
		}
		final Context app = context.getApplicationContext();
		ConfigHelper.init(app);
		ReportSender.initProtocols(app);
		NetworkEventReceiver.addListener(app, new NetworkEventReceiver.NetworkListener() {
			@Override
			public void onNetworkChanged(boolean available, int type) {
				// Only a retry after a failed upload is triggered here.
				if (available && uploadFailed) {
					CommonUtils.setPolicyEnabled(app, false);
				}
			}

			@Override
			public void onScreenOn(boolean available, int type) {
				// Screen-on is handled exactly like a network change.
				onNetworkChanged(available, type);
			}

			@Override
			public void onScreenOff() {
			}
		});
		initialized = true;
	}

	public static void onEvent(Context context, final String eventId, final HashMap<String, String> map) {
		init(context);
		final Context app = context.getApplicationContext();
		// The time is taken now so the entry carries the moment of the call, not the moment the
		// task runs.
		final long time = System.currentTimeMillis();
		TaskExecutor.getInstance(app).execute(new ReportTask() {
			@Override
			public void runTask() {
				JsonObject entry = ReportPayloads.buildEventEntry(app, eventId, null, map, 1, null, null, time);
				// Events are always saved at level L5.
				ReportStoreHelper.saveEvent(app, entry, true, DataUploadLevel.L5);
			}
		});
	}

	public static void onError(Context context, final String msg, final String label) {
		// A null context returns without recording anything.
		if (context == null) {
			return;
		}
		init(context);
		final Context app = context.getApplicationContext();
		final long time = System.currentTimeMillis();
		TaskExecutor.getInstance(app).execute(new ReportTask() {
			@Override
			public void runTask() {
				JsonObject entry = ReportPayloads.buildStackTraceEntry(msg, label, "", time, ConfigHelper.getVersionName());
				ReportStoreHelper.saveException(app, label, entry);
			}
		});
	}

	public static void setUploadFailed(boolean failed) {
		uploadFailed = failed;
	}

	public static String getChannel(Context context) {
		// The context is not used; the result is the static channel field, which is null until it
		// is set.
		return channel;
	}
}
