/*
 * Singleton periodic uploader. start3 arms a single-thread scheduler whose period comes from
 * getReportInterval at L5; each tick rereads the interval, reschedules if it changed, and calls
 * doUpload, which keeps at most one upload job in flight on a separate executor. The job takes the
 * "report" file lock, records the tick time in the "tick" file, then, if network is available or
 * on the first run, refreshes policy, flushes the store and uploads, with retries. The timer stops
 * after uploadThreshold ticks, when the first tick is further off than tickTolerance, on a
 * non-positive interval, or a second after screen-off when background upload is disabled.
 */
package com.qihoo.qpush.report.timer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.qpush.report.QHConfig;
import com.qihoo.qpush.report.QHStatAgent;
import com.qihoo.qpush.report.network.NetworkManager;
import com.qihoo.qpush.report.store.StoreFacade;
import com.qihoo.qpush.report.util.AgentConfig;
import com.qihoo.qpush.report.util.ConnectivityMonitor;
import com.qihoo.qpush.report.util.FileLocker;
import com.qihoo.qpush.report.util.FileUtil;
import com.qihoo.qpush.report.util.PolicyStore;
import com.qihoo.qpush.report.util.ReportUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 上传定时器。定时上报功能。
 */
public class ReportTimer {
	public static ReportTimer instance;

	public StopListener listener;
	public ScheduledExecutorService scheduler;
	/**
	 * Replaced each time the interval changes; stop cancels it with interruption.
	 */
	public ScheduledFuture tickTask;
	public ExecutorService executor;
	/**
	 * doUpload submits a new job only when this is null or done, so slow uploads skip ticks
	 * instead of piling up.
	 */
	public Future uploadTask;
	//上报间隔
	public long reportIntervalSec;

	/**
	 * Milliseconds of the last run that won the lock; in multi-process mode refreshed from the
	 * "tick" file when the next run is near.
	 */
	public long lastTickTime;
	/**
	 * Seconds; replaced from AgentConfig in the constructor.
	 */
	public long tickTolerance = 30;
	/**
	 * Tick count after which tick stops the timer.
	 */
	public long uploadThreshold = 0;
	public long tickCount = 0;
	public boolean stopped = true;
	/**
	 * True only until the first run that wins the lock, letting that run upload even when no
	 * network is reported.
	 */
	public boolean foreground = true;
	public final Context appContext;
	public final int maxRetries = 3;
	/**
	 * Counts retries over the instance's whole life, since nothing here resets it.
	 */
	public int retryCount = 0;


	public interface StopListener {
		//定时器停止执行
		public void onStop();
	}

	public ReportTimer(Context context) {
		// Application context, so the singleton holds no Activity.
		appContext = context.getApplicationContext();
		ConnectivityMonitor.addListener(appContext, new ConnectivityMonitor.StateListener() {
			@Override
			public void onConnectivityChanged(boolean connectivity, int wifi) {
			}


			@Override
			public void onScreenOff(boolean connectivity, int wifi) {
				if (!QHConfig.isEnabledBackgroundUpload()) {
					// Stopped from a new thread after one second, not directly inside the listener
					// callback.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
								ReportTimer.this.stop();
							} catch (Throwable e) {
							}
						}
					}).start();
				}
			}

			@Override
			public void onScreenOn(boolean connectivity, int wifi) {
			}
		});
		tickTolerance = AgentConfig.getTickTolerance(context);
	}

	public static ReportTimer getInstance(Context context) {
		synchronized (ReportTimer.class) {
			if (instance == null) {
				instance = new ReportTimer(context);
			}
			return instance;
		}
	}

	/**
	 * No-op while running. A new scheduler is made because stop shuts the old one down. Example:
	 * single-process with maxCacheCount 5 gives five ticks before stopping; multi-process always
	 * gives one.
	 */
	public synchronized void start3(long maxCacheCount) {
		if (!stopped) {
			return;
		}
		stopped = false;
		tickCount = 0;
		if (QHConfig.isMultiProcessMode()) {
			uploadThreshold = 1;
		} else {
			uploadThreshold = maxCacheCount;
		}
		if (scheduler == null || scheduler.isShutdown()) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
		}
		long interval = ReportUtil.getReportInterval(appContext, QHStatAgent.DataUploadLevel.L5);
		setReportInterval(interval);
	}

	private void setReportInterval(long interval) {
		ReportUtil.log("Timer", "上报间隔已由" + reportIntervalSec + "变更为：" + interval + "秒");
		reportIntervalSec = interval;
		if (tickTask != null && !tickTask.isCancelled()) {
			// cancel(false) because tick calls this from inside the running task, which must not
			// be interrupted.
			tickTask.cancel(false);
		}
		// A non-positive interval shuts down both executors and marks the timer stopped.
		if (interval > 0) {
			scheduleConnection(interval);
		} else {
			if (scheduler != null) scheduler.shutdown();
			if (executor != null) executor.shutdown();
			stopped = true;
		}
	}


	/**
	 * Example: interval 300 s, last tick 280 s ago gives d 20; with tolerance 30 the file is read,
	 * picking up a later tick from another process.
	 */
	private long loadLastTickTime(long interval) {
		if (!QHConfig.isMultiProcessMode()) {
			return lastTickTime;
		}
		long interSeconds = Math.abs(System.currentTimeMillis() - lastTickTime) / 1000;
		long d = interval > interSeconds ? (interval - interSeconds) : 0;
		// 多进程模式下，临近上报时从文件读取最近一次上报时间
		if (d <= tickTolerance) {
			try {
				String tick = FileUtil.readFile(AgentConfig.getFilePath(appContext, "tick"), 20L);
				ReportUtil.log("Timer", "get lastTickTime:" + tick);
				if (!TextUtils.isEmpty(tick)) {
					lastTickTime = Long.parseLong(tick);
				}
			} catch (Throwable e) {
				ReportUtil.log("Timer", "", e);
			}
		}
		return lastTickTime;
	}

	//开启定时器
	private void scheduleConnection(long interval) {
		long now = System.currentTimeMillis();
		long lastTickTime = loadLastTickTime(interval);
		long span = Math.abs(now - lastTickTime) / 1000;
		// Example: interval 300 s, last tick 100 s ago gives span 100 and firstTime 200; with
		// lastTickTime 0, span exceeds the interval and the first tick runs at once.
		long firstTime = interval > span ? (interval - span) : 0;
		ReportUtil.log("Timer", "ConnectionTimer interval:" + interval + ",FirstTime:" + firstTime + ",span:" + span + ",last:" + lastTickTime);
		// The timer keeps running only if the next run is due within tickTolerance seconds.
		if (firstTime > tickTolerance) {
			stop();
		} else {
			tickTask = scheduler.scheduleAtFixedRate(new Runnable() {
				public void run() {
					tick();
				}
			}, firstTime, interval, TimeUnit.SECONDS);
		}
	}

	public synchronized void tick() {
		try {
			long interval = ReportUtil.getReportInterval(appContext, QHStatAgent.DataUploadLevel.L5);
			ReportUtil.log("Timer", "当前网络上报间隔为:" + reportIntervalSec + ",应为:" + interval);
			if (interval != reportIntervalSec) {
				setReportInterval(interval);
			}
		} catch (Throwable throwable) {
			ReportUtil.log("Timer", "", throwable);
		}
		ReportUtil.log("Timer", "tick");
		doUpload();
		// Example: uploadThreshold 1 stops after the first tick; the submitted job still runs, as
		// executor shutdown lets queued work finish.
		if (tickCount >= uploadThreshold) {
			stop();
		}
	}

	public void ensureExecutor() {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
	}

	public synchronized void doUpload() {
		// Counted even when the store is full and nothing is submitted.
		tickCount += 1;
		if (StoreFacade.isFull(appContext)) {
			return;
		}

		if (uploadTask == null || uploadTask.isDone()) {
			ensureExecutor();
			uploadTask = executor.submit(new Runnable() {
				public void run() {
					FileLocker locker = null;
					try {
						locker = FileLocker.openLocker(appContext, "report");
						// Non-blocking; if another process holds the lock, this round is skipped.
						if (locker.tryLock()) {
							ReportUtil.log("Timer", "upload");
							lastTickTime = System.currentTimeMillis();
							ReportUtil.log("Timer", "update lastTickTime:" + lastTickTime);
							// Written before uploading so other processes see the new time during
							// the upload.
							FileUtil.writeFile(AgentConfig.getFilePath(appContext, "tick"), String.valueOf(lastTickTime));
							try {
								if (ReportUtil.isNetworkAvailable(appContext) || foreground) {
									PolicyStore.refreshPolicy(appContext);
									StoreFacade.flush(appContext);
									NetworkManager.uploadPending();
									// Repeats the whole refresh, flush and upload while policy
									// asks for a retry, network is up and fewer than maxRetries
									// retries were made.
									while (retryCount < maxRetries &&
											PolicyStore.needsRetry(appContext) && ReportUtil.isNetworkAvailable(appContext)) {
										retryCount += 1;
										PolicyStore.refreshPolicy(appContext);
										StoreFacade.flush(appContext);
										NetworkManager.uploadPending();
									}
								}
							} catch (Throwable e) {
								ReportUtil.log("Timer", "", e);
							} finally {
								// Cleared even if the upload failed.
								foreground = false;
							}
						} else {
							ReportUtil.log("Timer", "locked");
						}
					} catch (Throwable e) {
						ReportUtil.log("Timer", "", e);
					} finally {
						if (locker != null) {
							try {
								locker.unlock();
								locker.close();
							} catch (Throwable e) {
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Synchronized, so a running tick finishes first. The listener fires only when the
	 * timer was running.
	 */
	public synchronized void stop() {
		if (tickTask != null && !tickTask.isCancelled()) {
			tickTask.cancel(true);
		}

		if (scheduler != null) {
			scheduler.shutdown();
		}

		if (executor != null) {
			executor.shutdown();
		}

		// Only the running-to-stopped transition notifies the listener.
		if (listener != null && !stopped) {
			listener.onStop();
		}

		stopped = true;
		ReportUtil.log("Timer", "stoped");
	}
}
