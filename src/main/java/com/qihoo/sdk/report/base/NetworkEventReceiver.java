/*
 * Listens for connectivity and screen broadcasts, plus a few control actions, through one static
 * BroadcastReceiver registered on the application context. Connectivity and screen events are
 * forwarded to every registered NetworkListener via the TaskExecutor, each time with freshly read
 * network type and availability. The control actions instead switch QHConfig modes or store tags
 * through CommonUtils. The listener set and the registered flag are static and shared by all
 * callers. addListener stores the listener before making sure the receiver is registered.
 */
package com.qihoo.sdk.report.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.ReportTask;
import com.qihoo.sdk.report.executor.TaskExecutor;

import java.util.Collection;
import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class NetworkEventReceiver {

    /**
     * A copy-on-write set, so adding the same listener twice keeps one entry. Dispatch iterates a
     * snapshot, so listeners added during a dispatch are not notified by it.
     */
    public static Collection listeners = new CopyOnWriteArraySet();
    /**
     * Set only after a successful registration, so a failed attempt is retried on the next call.
     */
    public static boolean registered = false;
    public static BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                CommonUtils.logInfo("BM", action);

                // A broadcast with no action makes equals throw; the catch below logs it and the
                // broadcast is ignored.
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    CommonUtils.logInfo("BM", "网络状态已经改变");
                    dispatchAction(context, action);
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    CommonUtils.logInfo("BM", "屏幕已解锁");
                    dispatchAction(context, action);
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    CommonUtils.logInfo("BM", "已锁屏");
                    dispatchAction(context, action);
                } else if (action.equals("ACTION__MANUAL_MODE")) {
                    // A missing extra counts as false and turns the mode off.
                    boolean enable = intent.getBooleanExtra("enable", false);
                    QHConfig.setDefaultManualModel(context, enable);
                } else if (action.equals("ACTION_SAFE_MODEL")) {
                    boolean enable = intent.getBooleanExtra("enable", false);
                    QHConfig.setDefaultSafeModel(context, enable);
                } else if (action.equals("ACTION_SET_TAG")) {
                    String value = intent.getStringExtra("value");
                    CommonUtils.setTag(context.getApplicationContext(), value);
                } else if (action.equals("ACTION_SET_EXT_TAGS")) {
                    // The key falls back to 0 when the extra is missing.
                    int key = intent.getIntExtra("key", 0);
                    String value = intent.getStringExtra("value");
                    CommonUtils.setExtTag(context.getApplicationContext(), value, key);
                }
            } catch (Throwable e) {
                CommonUtils.logError("BM", "onReceive", e);
            }
        }
    };

    public static Collection getListeners() {
        return listeners;
    }

    public static void registerReceiver(Context context) {
        CommonUtils.logInfo("BM", "StartRegisterReceiver:" + registered + ",listeners.size:" + listeners.size());

        if (!registered) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                intentFilter.addAction("ACTION_SAFE_MODEL");
                intentFilter.addAction("ACTION__MANUAL_MODE");
                intentFilter.addAction("ACTION_SET_TAG");
                intentFilter.addAction("ACTION_SET_EXT_TAGS");
                // Only the system and this app may send these actions: not exported from Android 13,
                // before that the sender needs this app's signature permission.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    // Registered on the application context so the receiver is not tied to the
                    // caller's lifetime.
                    context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(receiver, intentFilter, context.getPackageName() + ".permission.REPORT_CONTROL", null);
                }
                registered = true;
            } catch (Throwable e) {
                CommonUtils.logError("BM", "registerBroadcastReceiver", e);
            }
        }

        CommonUtils.logInfo("BM", "EndRegisterReceiver:" + registered + ",listeners.size:" + listeners.size());
    }

    public static void addListener(Context context, NetworkEventReceiver.NetworkListener listener) {
        // The listener is stored first, so it is kept even if registration fails and starts
        // receiving events once a later call registers.
        listeners.add(listener);
        registerReceiver(context);
    }

    // Notifies all listeners of the action on the report executor.
    public static void dispatchAction(final Context context, final String action) {
        ReportTask task = new ReportTask(false) {

            @Override
            public void runTask() {
                try {
                    // Sampled once per dispatch, when the task runs. Every listener therefore sees
                    // the same values, even if the network changes again meanwhile.
                    int type = CommonUtils.getNetworkType(context);
                    boolean available = CommonUtils.isNetworkAvailable(context);

                    for (Iterator iterator = getListeners().iterator(); iterator.hasNext(); ) {
                        NetworkEventReceiver.NetworkListener cur = (NetworkEventReceiver.NetworkListener) iterator.next();

                        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                            cur.onNetworkChanged(available, type);
                        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                            cur.onScreenOn(available, type);
                        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                            // Screen-off carries no network information.
                            cur.onScreenOff();
                        }
                    }
                } catch (Throwable e) {
                    // A listener that throws ends the loop, so listeners after it miss that event.
                    CommonUtils.logError("BM", "", e);
                }
            }
        };

        TaskExecutor.getInstance(context).execute(task);
    }

    /**
     * Callbacks are invoked from the task run by TaskExecutor, not from onReceive.
     */
    public interface NetworkListener extends EventListener {

        void onNetworkChanged(boolean available, int type);

        void onScreenOn(boolean isAvailable, int netWorkType);

        void onScreenOff();
    }

}
