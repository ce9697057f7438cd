/*
 * Sets up the process-wide monitor and reports tasks that run too long. getInstance builds one
 * WatcherHandlerManager, whose constructor creates the monitor, installs WatcherHandlerImpl as its
 * listener and starts a tick source. wrapExecutor and wrapScheduledExecutor then place executors
 * under that monitor. At each tick the listener picks tasks whose elapsed time exceeds maxTime and
 * posts one JSON report per overrunning run on a single background thread. When QHConfig disables
 * the time-tick trigger, nothing is built and executors are returned unwrapped.
 */
package com.qihoo.sdk.report.watchdog;

import android.content.Context;

import app.json.JsonObject;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.base.CommonUtils;
import com.qihoo.sdk.report.base.ConfigHelper;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WatcherHandlerManager {

    public static volatile TargetWatchersMonitor watcher;
    public static volatile Context appContext;

    /**
     * This is the threshold in milliseconds that tickTime is compared against, and the constructor
     * lowers it to 5000 in debug mode.
     */
    public static long maxTime = 30 * 1000;  //默认30秒

    public static TargetWatchersMonitor.WatcherListener listener;
    /**
     * The pool has zero core threads and an unbounded queue. ThreadPoolExecutor still starts one
     * worker when none exist, so reports run one at a time and the thread exits once idle.
     */
    public static ExecutorService reportExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue());

    public static volatile WatcherHandlerManager instance;


    public WatcherHandlerManager(Context context) {
        if (QHConfig.isDisableTimeTickTrigger()) {
            CommonUtils.log("WatcherHandlerManager", "time tick monitor is disable", null);
            return;
        }
        watcher = new TargetWatchersMonitor();
        listener = new WatcherHandlerImpl();

        // Debug mode pairs the 5-second threshold with 5-second scheduled ticks. Otherwise,
        // minute-long broadcast ticks with the 30-second threshold mean a task is first reported
        // somewhere between 30 and about 90 seconds into its run.
        if (QHConfig.isDebugMode(context)) {
            maxTime = 5 * 1000;  //设置为5秒
            watcher.trigger = watcher.new ScheduledTickTrigger();
        } else {
            watcher.trigger = watcher.new BroadcastTickTrigger(context);
        }
        watcher.listeners.add(listener);
        // The listener is added before start so that the first tick, which is immediate in debug
        // mode, already reaches it.
        watcher.trigger.start();
    }

    public static long getMaxTime() {
        return maxTime;
    }

    public static Context getContext() {
        return appContext;
    }

    public static ExecutorService getExecutor() {
        return reportExecutor;
    }

    public static WatcherHandlerManager getInstance(Context context) {
        // Only the first caller's context is kept, converted to the application context.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        // Double-checked locking on the volatile instance builds the manager once, even when first
        // calls happen concurrently.
        if (instance == null) {
            synchronized (WatcherHandlerManager.class) {
                if (instance == null) {
                    instance = new WatcherHandlerManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * getInstance must have run first so that watcher is set; otherwise the proxy holds a null
     * monitor.
     */
    public static ExecutorService wrapExecutor(ExecutorService executor) {
        if (QHConfig.isDisableTimeTickTrigger()) {
            CommonUtils.log("WatcherHandlerManager", "time tick monitor is disable", null);
            return executor;
        }
        return MonitoredExecutors.wrapExecutor(executor, watcher);
    }

    public static ScheduledExecutorService wrapScheduledExecutor(ScheduledExecutorService executor) {
        if (QHConfig.isDisableTimeTickTrigger()) {
            CommonUtils.log("WatcherHandlerManager", "time tick monitor is disable", null);
            return executor;
        }
        return MonitoredExecutors.wrapScheduledExecutor(executor, watcher);
    }


    static final class WatcherHandlerImpl implements TargetWatchersMonitor.WatcherListener {

        /**
         * Holds the key ids of targets already reported, so a long task is reported once per run
         * rather than at every tick.
         */
        public final Set reportedKeys;

        public WatcherHandlerImpl() {
            this.reportedKeys = Collections.synchronizedSet(new HashSet());
        }

        @Override
        public final boolean shouldProcess(TargetWatcher target) {
            // Example with maxTime 30000: a tickTime of 35000 with an unreported id passes, and
            // the next tick finds the id and skips it.
            return target.tickTime > getMaxTime() && !this.reportedKeys.contains(target.key().id);
        }

        @Override
        public final void process(final TargetWatcher target) {
            CommonUtils.log("WatcherHandlerImpl", "process: " + target);
            // The id is recorded before the mode and network checks, so a report skipped here is
            // not retried at later ticks of the same run.
            reportedKeys.add(target.key().id);

            if (QHConfig.isManualMode(getContext())) {
                return;
            }
            if (QHConfig.isSafeModel(getContext())) {
                return;
            }
            if (!CommonUtils.isNetworkAvailable(getContext())) {
                return;
            }

            try {
                // The upload runs on reportExecutor, which keeps network work out of the tick
                // while the tick holds the monitor lock. It reads the watcher's fields only when
                // it runs.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JsonObject obj = new JsonObject();
                            obj.put("enqueueTime", target.enqueueTime);
                            obj.put("tickTime", target.tickTime);
                            obj.put("startTime", target.startTime);
                            obj.put("info", target.key().toString());
                            if (target.callerStack != null && target.callerStack.length > 0) {
                                StringBuilder sb = new StringBuilder();
                                for (StackTraceElement stackTraceElement : target.callerStack) {
                                    sb.append(stackTraceElement.toString()).append("\n");
                                }
                                obj.put("callerStack", sb.toString());
                            }

                            if (target.tickStack != null && target.tickStack.length > 0) {
                                StringBuilder sb = new StringBuilder();
                                for (StackTraceElement stackTraceElement : target.tickStack) {
                                    sb.append(stackTraceElement.toString()).append("\n");
                                }
                                obj.put("tickStack", sb.toString());
                            }

                            obj.put("packageName", getContext().getPackageName());
                            obj.put("channel", QHStatAgent.getChannel(getContext()));
                            obj.put("appkey", CommonUtils.getAppKey());
                            obj.put("androidId", CommonUtils.getAndroidId(getContext()));
                            obj.put("isDebug", QHConfig.isDebugMode(getContext()));
                            obj.put("maxTime", getMaxTime());
                            String jsonData = obj.toString();
                            CommonUtils.log("WatcherHandlerImpl", "jsonData: " + jsonData);

                            //构造body
                            String body = "p=" + "msdk" + "&" + "content" + "=" + CommonUtils.encode(jsonData);
                            HttpURLConnection conn = null;
                            try {
                                conn = CommonUtils.openConnection(ConfigHelper.url, "POST", body, "UTF-8");
                                // Any status other than 200 counts as a failure, and failures are
                                // logged and rethrown to the outer catch with no retry.
                                if (!(conn.getResponseCode() == 200)) {
                                    throw new Exception("upload failed");
                                }
                            } catch (Throwable e) {
                                CommonUtils.logError("WatcherHandlerImpl", "readFromPath", e);
                                throw new Exception(e);
                            } finally {
                                // Closing the response stream and disconnecting happen whether the
                                // upload succeeded or not, and a throwing getInputStream is only
                                // logged.
                                if (conn != null) {
                                    try {
                                        CommonUtils.closeStream(conn.getInputStream());
                                    } catch (Throwable e) {
                                        CommonUtils.logError("WatcherHandlerImpl", "closeStream", e);
                                    }
                                }

                                if (conn != null)
                                    conn.disconnect();
                            }
                        } catch (Throwable e) {
                            CommonUtils.logError("WatcherHandlerImpl", "process", e);
                        }

                    }
                };
                // The runnable catches everything itself, because exceptions left to submit would
                // sit unseen in the discarded Future.
                getExecutor().submit(runnable);


            } catch (Throwable e) {
                CommonUtils.logError("WatcherHandlerImpl", "", e);
            }
        }

        @Override
        public final void onTargetStopping(TargetWatcher target) {
            CommonUtils.log("WatcherHandlerImpl", "onTargetStopping: " + target);
            // Removing the id lets the same target be reported again if a later run overruns.
            this.reportedKeys.remove(target.key().id);
        }

        @Override
        public final void onTargetStarted(TargetWatcher target) {
            CommonUtils.log("WatcherHandlerImpl", "onTargetStarted: " + target);
        }

        @Override
        public final void onTargetRegistered(TargetWatcher target) {
            CommonUtils.log("WatcherHandlerImpl", "onTargetRegistered: " + target);
        }

        @Override
        public final void onTargetReset(TargetWatcher target) {
            CommonUtils.log("WatcherHandlerImpl", "onTargetReset: " + target);
            // A fixed-rate task is reset after each run, so each run that overruns can be
            // reported.
            this.reportedKeys.remove(target.key().id);
        }
    }
}
