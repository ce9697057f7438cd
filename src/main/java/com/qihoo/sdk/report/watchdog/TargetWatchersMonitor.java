/*
 * Tracks running tasks in a weak map from target to TargetWatcher and tells registered listeners
 * about each change. Wrappers call register, then start, then unregister or reset around each run.
 * A TickTrigger periodically calls tickWatchers, which measures how long each started task has
 * been running, snapshots its thread's stack and lets listeners decide whether to process it. One
 * lock object guards the map and the watcher fields, and listener callbacks run outside it except
 * during a tick.
 */
package com.qihoo.sdk.report.watchdog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.qihoo.sdk.report.base.CommonUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class TargetWatchersMonitor {

    /**
     * WeakHashMap matches keys by equals and hashCode, and it drops an entry once its target is no
     * longer strongly reachable elsewhere.
     */
    public final Map watchers;
    public final Object lock;
    /**
     * This is a copy-on-write list, so callbacks iterate it without the lock and a listener can be
     * added during a tick.
     */
    public final List listeners;
    public final ExecutorService executor;
    public TickTrigger trigger;

    public final void register(Object target) {
        // The stack is captured on whichever thread calls register, and registering the same
        // target again replaces its earlier watcher.
        TargetWatcher watcher = new TargetWatcher(Thread.currentThread().getStackTrace(), target);
        synchronized (this.lock) {
            this.watchers.put(target, watcher);
        }

        for (WatcherListener listener : (List<WatcherListener>) this.listeners) {
            listener.onTargetRegistered(watcher);
        }

    }

    public final void start(Object target) {
        TargetWatcher watcher;
        synchronized (this.lock) {
            watcher = (TargetWatcher) this.watchers.get(target);
        }
        // A target that was never registered, or was already removed, is ignored and no listener
        // is called.
        if (watcher != null) {
            synchronized (this.lock) {
                watcher.markStarted();
            }
            for (WatcherListener listener : (List<WatcherListener>) this.listeners) {
                listener.onTargetStarted(watcher);
            }
        }

    }

    public final void reset(Object target) {
        TargetWatcher watcher;
        synchronized (this.lock) {
            watcher = (TargetWatcher) this.watchers.get(target);
        }
        if (watcher != null) {
            synchronized (this.lock) {
                watcher.reset();
            }
            for (WatcherListener listener : (List<WatcherListener>) this.listeners) {
                listener.onTargetReset(watcher);
            }

        }
    }

    public final void unregister(Object target) {
        TargetWatcher watcher;
        synchronized (this.lock) {
            watcher = (TargetWatcher) this.watchers.get(target);
        }
        if (watcher != null) {
            synchronized (this.lock) {
                // Because the watcher is cleared before removal, listeners in onTargetStopping see
                // a start time of -1 and no thread.
                watcher.clear();
                this.watchers.remove(target);
            }

            for (WatcherListener listener : (List<WatcherListener>) this.listeners) {
                listener.onTargetStopping(watcher);
            }

        }
    }

    public TargetWatchersMonitor() {
        this.watchers = new WeakHashMap();
        this.lock = new Object();
        this.listeners = new CopyOnWriteArrayList();
        executor = CommonUtils.createExecutor();
    }

    /**
     * Example: a task started at 1000 ms and ticked at 36000 ms gets a tickTime of 35000.
     */
    public static void tickWatchers(TargetWatchersMonitor monitor) {
        CommonUtils.log("TargetWatchersMonitor", "tickWatchers");
        synchronized (monitor.lock) {
            for (TargetWatcher watcher : (Collection<TargetWatcher>) monitor.watchers.values()) {
                // Unstarted or reset watchers keep a tickTime of 0, but listeners are still asked
                // about them.
                if (watcher.startTime >= 0L) {
                    watcher.tickTime = SystemClock.elapsedRealtime() - watcher.startTime;
                    watcher.tickStack = watcher.thread.getStackTrace();
                }

                for (WatcherListener listener : (List<WatcherListener>) monitor.listeners) {
                    // process runs while the lock is held, so it blocks register, start and
                    // unregister on other threads until it returns.
                    if (listener.shouldProcess(watcher)) {
                        listener.process(watcher);
                    }
                }
            }

        }
    }

    /**
     * Uses the system time-tick broadcast, sent once a minute, as the tick source.
     */
    final class BroadcastTickTrigger implements TickTrigger {
        public final Context context;


        public BroadcastTickTrigger(Context context) {
            this.context = context;
        }

        @Override
        public final void start() {
            IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");
            this.context.registerReceiver(new BroadcastReceiver() {
                                              @Override
                                              public final void onReceive(Context context, Intent intent) {
                                                  // The receiver runs on the main thread, so the tick
                                                  // work is handed to the monitor's executor instead.
                                                  executor.submit(new Runnable() {
                                                      @Override
                                                      public final void run() {
                                                          try {
                                                              tickWatchers(TargetWatchersMonitor.this);
                                                          } catch (Throwable e) {
                                                              CommonUtils.logError("TargetWatchersMonitor", "onReceive", e);
                                                          }

                                                      }
                                                  });
                                              }
                                          }
                    , filter);
        }
    }

    final class ScheduledTickTrigger implements TickTrigger {
        public final int periodSeconds;
        public final ScheduledExecutorService scheduler;
        public volatile ScheduledFuture future;

        /**
         * Ticks every 5 seconds on its own single-thread scheduler, with the first tick
         * immediately.
         */
        public ScheduledTickTrigger() {
            this.scheduler = Executors.newSingleThreadScheduledExecutor();
            this.periodSeconds = 5;
        }

        @Override
        public final void start() {
            // A second call to start returns without scheduling another periodic task.
            if (this.future != null) {
                return;
            }

            this.future = this.scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public final void run() {
                    // Catching everything matters here, because a run that throws would cancel all
                    // later runs of a fixed-rate task.
                    try {
                        tickWatchers(TargetWatchersMonitor.this);
                    } catch (Throwable e) {
                        CommonUtils.logError("TargetWatchersMonitor", "run", e);
                    }
                }
            }, 0L, periodSeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Callbacks come in the order registered, started, then reset or stopping, and shouldProcess
     * and process are called at each tick.
     */
    public interface WatcherListener {
        boolean shouldProcess(TargetWatcher target);

        void process(TargetWatcher target);

        void onTargetStarted(TargetWatcher target);

        void onTargetReset(TargetWatcher target);

        void onTargetRegistered(TargetWatcher target);

        void onTargetStopping(TargetWatcher target);
    }

    public interface TickTrigger {
        void start();
    }
}
