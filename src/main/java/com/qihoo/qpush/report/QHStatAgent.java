/*
 * Static entry point of a usage-statistics agent: callers report events, page starts and ends,
 * activity resumes and pauses, push and social events, errors, tags and channel. Each call either
 * forwards to EventReporter or builds JSON and hands it to StoreFacade or NetworkManager, mostly
 * through tasks on the shared executor. State lives in public static fields (the initialized flag,
 * the open page and session with their start times, and the resumed and upload flags), so all
 * callers in a process share one agent. Many entry points call init themselves; init only
 * schedules store, network and listener setup. Most public methods catch Throwable and log it, so
 * SDK failures do not reach the caller.
 */
package com.qihoo.qpush.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import app.json.JsonArray;
import app.json.JsonObject;

import com.qihoo.qpush.report.control.ControlConfig;
import com.qihoo.qpush.report.event.EventReporter;
import com.qihoo.qpush.report.network.NetworkManager;
import com.qihoo.qpush.report.network.SurvivalService;
import com.qihoo.qpush.report.social.PlatformData;
import com.qihoo.qpush.report.store.StoreFacade;
import com.qihoo.qpush.report.util.ActivityTracker;
import com.qihoo.qpush.report.util.AgentConfig;
import com.qihoo.qpush.report.util.ClientDataStore;
import com.qihoo.qpush.report.util.ConnectivityMonitor;
import com.qihoo.qpush.report.util.ExtraTagStore;
import com.qihoo.qpush.report.util.PolicyStore;
import com.qihoo.qpush.report.util.PrefUtil;
import com.qihoo.qpush.report.util.ReportJson;
import com.qihoo.qpush.report.util.ReportUtil;
import com.qihoo.qpush.report.util.StatReporter;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class QHStatAgent {
	/**
	 * 设置统计上报的采样频率,ABTEST
	 */
	public enum SamplingPlan {
		/**
		 * The shortcut overloads always pass A; only the overloads that take a SamplingPlan
		 * argument pass something else to EventReporter.
		 */
		A, B
	}

	/**
	 * 设置自定义数据在哪一类上报,默认是L5
	 */
	public enum DataUploadLevel {
		/**
		 * L5 is the level used by every shortcut overload, by onPushEvent, by uploadClientData,
		 * and by postPageEvent when no level is stored.
		 */
		L1, L5, L9
	}

	public static final String TAG = "QHStatAgent";
	public static boolean enabled = true;
	public static final String sdkVersion = "2.4.14s";
	/**
	 * This is the same executor instance EventReporter uses, so this class's background tasks and
	 * EventReporter's run on one executor.
	 */
	public static ExecutorService executor = EventReporter.executor;
	public static StatReporter reporter;
	/**
	 * All behaviour is static; this instance is only returned by getQHStatAgent and carries no
	 * state of its own.
	 */
	public static QHStatAgent instance = new QHStatAgent();
	/**
	 * Set once init has queued its setup task, not when that task finishes, so true does not mean
	 * the store and network are ready; it is also set when queuing itself threw.
	 */
	public static boolean initialized = false;
	/**
	 * When false, recordPageDuration still records the page locally through ActivityTracker but
	 * skips postPageEvent.
	 */
	public static boolean activityDurationTracking = true;
	public static String channel;
	/**
	 * Guards the immediate upload in startListener's sendPendingData so a second trigger returns
	 * while an upload is in progress; it is set before ReportUtil.uploadData and cleared in a
	 * finally block.
	 */
	public static boolean uploading = false;
	/**
	 * Set by uploadClientData when no network is available; startListener tries its immediate
	 * upload for a day with no send only while this is true.
	 */
	public static boolean uploadFailed = false;
	/**
	 * In this class it only gates the warning that recordActivityPause logs when a pause comes
	 * before any resume.
	 */
	public static boolean loggingEnabled = false;

	public static StatReporter setReporter(StatReporter reporter) {
		QHStatAgent.reporter = reporter;
		return QHStatAgent.reporter;
	}

	public static void startListeners(Context context) {
		startListener(context);
	}

	public static boolean isUploading() {
		return uploading;
	}

	public static StatReporter getReporter() {
		return reporter;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * True when the stored SurvivalSendDate falls on today; any exception gives false, which
	 * survivalFeedback reads as not yet sent.
	 */
	public static boolean isSurvivalSendDateSet(Context context) {
		String tag = "QHStatAgent";
		boolean flag = false;

		try {
			flag = PrefUtil.isToday(context, PrefUtil.PrefKey.SurvivalSendDate.name());
		} catch (Throwable e) {
			ReportUtil.logError(tag, "checkBackgroundDataIsSend", e);
		}

		return flag;
	}

	/**
	 * Checks whether the survival interval from AgentConfig has passed since the stored
	 * SurvivalSendTime; an exception gives false, which blocks the non-Wi-Fi branch of
	 * survivalFeedback.
	 */
	public static boolean isSurvivalIntervalElapsed(Context context) {
		String tag = "QHStatAgent";
		boolean flag = false;

		try {
			flag = PrefUtil.isIntervalElapsed(context, PrefUtil.PrefKey.SurvivalSendTime.name(),
					AgentConfig.getSurvivalInterval(context));
		} catch (Throwable e) {
			ReportUtil.logError(tag, "checkBackgroundDataInterval", e);
		}

		return flag;
	}

	/**
	 * Returns only the in-memory value set by setChannel in this process; the context is unused,
	 * so the value persisted in ClientDataStore is not read back here.
	 */
	public static String getChannel(Context context) {
		return channel;
	}

	/**
	 * Any exception from ReportUtil.getM2 is logged and the initial value is returned instead.
	 */
	public static String getM2(Context context) {
		String tag = "QHStatAgent";
		String mac = "";

		try {
			mac = ReportUtil.getM2(context);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "getM2", e);
		}

		return mac;
	}

	public static QHStatAgent getQHStatAgent() {
		return instance;
	}

	/**
	 * Synchronized, so concurrent first calls queue the setup only once. The application context
	 * is used so queued tasks do not keep an Activity alive; if getApplicationContext throws, the
	 * given context is used. AgentConfig.init runs on the caller's thread; the policy store,
	 * network manager, listeners, config update and control refresh then run in that order on the
	 * executor.
	 */
	public synchronized static void init(Context context) {
		String tag = "QHStatAgent";

		if (initialized) {
			return;
		}

		Context applicationContext;
		try {
			applicationContext = context.getApplicationContext();
		} catch (Throwable e) {
			applicationContext = context;
		}

		try {
			final Context appContext = applicationContext;

			AgentConfig.init(appContext);
			// Errors in this task are swallowed with no log, and one failing step skips the rest;
			// for example, if NetworkManager.init throws, the connectivity listener is never
			// added.
			executor.execute(new ReportTask() {
				@Override
				public void runTask() {
					try {
						PolicyStore.init(appContext);
						NetworkManager.init(appContext);
						startListeners(appContext);
						AgentConfig.update(appContext);
						// control only when not a manual mode
						if (!QHConfig.isManualMode(appContext)) {
							ControlConfig.refresh(appContext);
						}
					} catch (Throwable e) {
					}
				}
			});
		} catch (Throwable e) {
			// Error flag 2 decides whether the SDK's own failure is recorded as an error event
			// labelled dcsdk; recordEvent accepts at most three such events.
			if (ReportUtil.isFlagSet(AgentConfig.getErrorFlags(context), 2)) {
				onError(context, ReportUtil.getStackTraceString(e), "dcsdk");
			}
			ReportUtil.logError(tag, "", e);
		}

		// 无论打开多少次，也只算一次初始化
		initialized = true;
	}

	public static boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	/**
	 * Packs the fields into a map under fixed keys and sends them as event __DC_DOWN__ with count
	 * 1; null arguments go into the map as null values, which HashMap accepts.
	 */
	public static void onDownEvent(Context context, String si, long type, String fm,
			String pos, String at, String rid, String lb, DataUploadLevel ul, SamplingPlan sp) {
		String tag = "QHStatAgent";

		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("si", si);
			map.put("type", String.valueOf(type));
			map.put("fm", fm);
			map.put("pos", pos);
			map.put("at", at);
			map.put("rid", rid);
			map.put("label", lb);

			onEvent(context, "__DC_DOWN__", map, 1, ul, sp);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onDownEvent", e);
		}
	}

	// 记录错误
	public static void onError(Context context) {
		String tag = "QHStatAgent";

		try {
			init(context);
			final Context appContext = AgentConfig.getAppContext(context);
			// The Thread is never started; it is passed to the executor as a Runnable, so its run
			// method executes on an executor thread.
			Thread thread = new Thread(new ReportTask() {
				@Override
				public void runTask() {
					StatReporter reporter = StatReporter.getInstance();
					setReporter(reporter);
					getReporter().register(appContext);
				}
			});
			executor.execute(thread);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onError", e);
		}
	}

	/**
	 * Counts the event once at level L5 with plan A and no label, map, si or ab.
	 */
	public static void onEvent(Context context, String eventId) {
		String tag = "QHStatAgent";

		try {
			dispatchEvent(context, eventId, null, null, 1, DataUploadLevel.L5, // ul,
					SamplingPlan.A, // sp,
					null, // si,
					null); // ab);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onEvent", e);
		}
	}

	/**
	 * Ends the page with no label or test name and test tag A.
	 */
	public static void onPageEnd(Context context, String pageName) {
		String tag = "QHStatAgent";

		try {
			onPageEnd(context, pageName, null, null, AbTestTag.A);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onPageEnd", e);
		}
	}

	/**
	 * Only one page is tracked at a time; each onPageStart overwrites both this start time and
	 * pageName without posting the page that was open.
	 */
	public static long pageStartTime = 0;
	public static String pageName; // 如果当前page没有结束，则自动传一个onPageEnd给之前的page

	public static void onPageStart(Context context, String mPageName) {
		String tag = "QHStatAgent";

		try {
			if (!initialized) {
				init(context);
			}

			pageStartTime = System.currentTimeMillis();
			pageName = mPageName;
			ReportUtil.logDebug("Page", "Start:" + mPageName + "," + pageStartTime);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onPageStart", e);
		}
	}

	/**
	 * Manual path used only while registerActivity has not hooked lifecycle callbacks; after that
	 * the pause callback reports pauses and this call does nothing, so a pause is not counted
	 * twice. It reports under the session name stored by the last resume.
	 */
	public static void onPause(Context context) {
		if (!activityCallbacksRegistered) {
			reportActivityPause(AgentConfig.getAppContext(context), sessionName, System.currentTimeMillis());
		}
	}

	public static void onPushEvent(Context context, String phone, long type) {
		String tag = "QHStatAgent";

		try {
			onPushEvent(context, phone, type, null);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onPushEvent", e);
		}
	}

	/**
	 * Ignored once lifecycle callbacks are registered, like onPause; otherwise the activity name
	 * from ReportUtil becomes the session name and the resume time is now.
	 */
	public static void onResume(Context context) {
		String tag = "QHStatAgent";

		try {
			if (!activityCallbacksRegistered) {
				recordSessionResume(AgentConfig.getAppContext(context), ReportUtil.getActivityName(context),
						System.currentTimeMillis());
			}
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onResume", e);
		}
	}

	// 社交平台自动上报接口
	public static void onSocialEvent(Context context, final PlatformData platformData) {
		final String tag = "QHStatAgent";

		// On the executor, the platform data is saved as a social event only when setting 17 is
		// enabled; only debug mode with a network uploads it at once, otherwise the event stays
		// stored.
		final Context appContext = AgentConfig.getAppContext(context);
		if (!initialized) {
			init(context);
		}

		ReportTask task = new ReportTask() {
			@Override
			public void runTask() {
				try {
					if (!AgentConfig.getSettings(appContext).isEnabled(17)) { // check the
																			// settings
						return;
					}

					JsonObject jsonObject = ReportJson.buildPlatformJson(platformData);
					StoreFacade.saveTypedEvent(appContext, jsonObject, "social");
					if (QHConfig.isDebugMode(appContext)) {
						if (ReportUtil.isNetworkAvailable(appContext)) {
							try {
								ReportUtil.uploadData(appContext, true);
							} catch (Throwable e) {
								ReportUtil.logDebug(tag, "fail to post socialEventContent");
							}
						}
					}
				} catch (Throwable e) {
					if (ReportUtil.isFlagSet(AgentConfig.getErrorFlags(appContext), 2)) {
						onError(appContext, ReportUtil.getStackTraceString(e), "dcsdk");
					}
					ReportUtil.logError(tag, "Exception occurred in onSocialEvent()", e);
				}
			}
		};
		executor.execute(task);
	}

	/**
	 * The status type is passed as the count argument of dispatchEvent, with no label and the
	 * default level and plan.
	 */
	public static void onStatusEvent(Context context, String playerId, int type) {
		String tag = "QHStatAgent";

		try {
			dispatchEvent(context, playerId, null, null, type, DataUploadLevel.L5, // ul,
					SamplingPlan.A, // sp,
					null, // si,
					null); // ab);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onStatusEvent", e);
		}
	}

	/**
	 * init runs before the flag changes; the new value only affects later recordPageDuration
	 * calls, not pages already reported.
	 */
	public static void openActivityDurationTrack(Context context, boolean track) {
		String tag = "QHStatAgent";

		try {
			init(context);
			activityDurationTracking = track;
		} catch (Throwable e) {
			ReportUtil.logError(tag, "openActivityDurationTrack", e);
		}
	}

	/**
	 * Set true by the first onActivityResumed callback and not cleared in this class; until then
	 * each pause callback first records a resume itself.
	 */
	public static boolean resumed = false;
	/**
	 * Once true, onResume and onPause do nothing, so the lifecycle callbacks are the only source
	 * of session resumes and pauses.
	 */
	public static boolean activityCallbacksRegistered = false;

	/**
	 * Registers at most once per process; a null app returns before the flag is set, so a later
	 * call with a real Application can still register.
	 */
	public static void registerActivity(Application app) {
		final String tag = "QHStatAgent";

		try {
			ReportUtil.logDebug("registerActivity", "init");
			if (app == null) {
				return;
			}

			if (activityCallbacksRegistered) {
				return;
			} else {
				activityCallbacksRegistered = true;
			}

			// startTime is the wall-clock registration moment, used as the resume time when a
			// pause arrives before any resume callback; clockTime comes from the monotonic clock
			// and only feeds the elapsed figure in the debug log.
			final long startTime = System.currentTimeMillis();
			final long clockTime = SystemClock.elapsedRealtime();
			// activity在4.0以上才支持，unregister要4.0以上才支持
			if (Build.VERSION.SDK_INT >= 14) {
				app.registerActivityLifecycleCallbacks(
						new Application.ActivityLifecycleCallbacks() {

							@Override
							public void onActivityCreated(Activity activity, Bundle bundle) {
							}

							@Override
							public void onActivityDestroyed(Activity activity) {
							}

							@Override
							public void onActivityPaused(Activity activity) {
								try {
									Context context = AgentConfig.getAppContext(activity);
									String activityName = activity.getLocalClassName();
									ReportUtil.logDebug("registerActivity", "onActivityPaused:"
											+ activityName);
									// 初始化晚于onResume时，补记一次onResume
									if (!QHStatAgent.isResumed()) {
										// Example: registration at 1000 ms while an activity is
										// already showing, first pause at 301000 ms; a resume at
										// 1000 is recorded first, so the 300000 ms stretch is
										// counted. resumed is not set here, so each pause before
										// the first real resume does this again.
										resumeActivity(context, activityName, startTime);
										long nowTime = SystemClock.elapsedRealtime();
										ReportUtil.logDebug("registerActivity",
												"是在onResume之后调用的初始化。需要补上onResume("
														+ startTime + "),使用时长为:"
														+ (nowTime - clockTime));
									}

									// Runs after the resume above, which sets sessionStartTime
									// synchronously, so recordActivityPause sees a start above
									// zero and does not drop the pause.
									reportActivityPause(context, activityName, System.currentTimeMillis());
								} catch (Throwable e) {
									ReportUtil.logError(tag, "onActivityPaused", e);
								}
							}

							@Override
							public void onActivityResumed(Activity activity) {
								try {
									// Marked first so later pauses skip recording a resume at
									// registration time.
									setResumed(true);
									String activityName = activity.getLocalClassName();
									ReportUtil.logDebug("registerActivity", "onActivityResumed:"
											+ activityName);
									resumeActivity(AgentConfig.getAppContext(activity), activityName,
											System.currentTimeMillis());
								} catch (Throwable e) {
									ReportUtil.logError(tag, "onActivityResumed", e);
								}
							}

							@Override
							public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
							}

							@Override
							public void onActivityStarted(Activity activity) {
							}

							@Override
							public void onActivityStopped(Activity activity) {
							}

						});
			}
		} catch (Throwable e) {
			ReportUtil.logError(tag, "registerActivity", e);
		}
	}

	/**
	 * The in-memory value is set before the store write, so getChannel returns the new channel
	 * even if persisting it under ch for the current app key throws.
	 */
	public static void setChannel(Context context, String channel) {
		String tag = "QHStatAgent";

		try {
			QHStatAgent.channel = channel;
			ClientDataStore.putValue(context, ReportUtil.getAppKey(context), "ch", channel);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "setChannel", e);
		}
	}

	/**
	 * Only policies 0 and 1 are accepted; other values are ignored. Going from a current 0 to 1
	 * uploads stored data at once, going from 1 to 0 resets the report schedule, and then the new
	 * value is saved as local_report_policy. Example: current 0, call with 1: uploadData(false),
	 * then 1 is stored; a second call with 1 only stores 1 again.
	 */
	@SuppressLint("InlinedApi")
	public static void setDefaultReportPolicy(Context context, int reportPolicy) {
		String tag = "QHStatAgent";

		try {
			init(context);
			final Context appContext = AgentConfig.getAppContext(context);
			ReportUtil.logDebug("reportType", reportPolicy + "");
			if (reportPolicy == 0 || reportPolicy == 1) {
				if (reportPolicy == 1 && ReportUtil.getReportPolicy(appContext) == 0) {
					ReportUtil.uploadData(appContext, false);
				} else if (reportPolicy == 0 && ReportUtil.getReportPolicy(appContext) == 1) {
					ReportUtil.resetReportSchedule(appContext);
				}

				PolicyStore.put(appContext, "local_report_policy", Long.valueOf(reportPolicy));
			}
		} catch (Throwable e) {
			ReportUtil.logError(tag, "setDefaultReportPolicy", e);
		}
	}

	/**
	 * Only a null context is rejected; the tag and index are written on the executor, to the
	 * header extras and to client data, so the write happens after this call returns.
	 */
	public static void setExtraTag(Context context, String tag, ExtraTagIndex type) {
		String tagName = "QHStatAgent";

		try {
			if (null == context) {
				ReportUtil.logWarn(tagName, "参数context为空值，请传入非空值");
				return;
			}
			final Context appContext = AgentConfig.getAppContext(context);
			final String tagString = tag;
			final ExtraTagIndex index = type;
			ReportTask task = new ReportTask() {
				@Override
				public void runTask() {
					ExtraTagStore.putHeaderExt(appContext, tagString, index);

					// save in client data
					ClientDataStore.putExtraTag(appContext, tagString, index, null);
				}
			};

			executor.execute(task);
		} catch (Throwable e) {
			ReportUtil.logError(tagName, "setExtraTag", e);
		}
	}

	public static void setLoggingEnabled(boolean enable) {
		loggingEnabled = enable;
	}

	/**
	 * The tag string is written on the executor under the key tag, both in ExtraTagStore and in
	 * client data for the current app key.
	 */
	public static void setTags(Context context, String tags) {
		String tag = "QHStatAgent";

		try {
			final Context appContext = AgentConfig.getAppContext(context);
			final String tagStr = tags;
			ReportTask task = new ReportTask() {
				@Override
				public void runTask() {
					ExtraTagStore.putStringDefault(appContext, "tag", tagStr);

					// save in client data
					ClientDataStore.putValue(appContext, ReportUtil.getAppKey(appContext),
							"tag", tagStr);
				}
			};
			executor.execute(task);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "setTags", e);
		}
	}

	public static void setUploadFailed(boolean isFailed) {
		uploadFailed = isFailed;
	}

	/**
	 * Same pattern as setTags: the user id goes under uid in ExtraTagStore and under u in client
	 * data.
	 */
	public static void setUserId(Context context, String u) {
		String tag = "QHStatAgent";

		try {
			final Context appContext = AgentConfig.getAppContext(context);
			final String uStr = u;
			ReportTask task = new ReportTask() {
				@Override
				public void runTask() {
					ExtraTagStore.putStringDefault(appContext, "uid", uStr);

					// save to client data
					ClientDataStore.putValue(appContext, ReportUtil.getAppKey(appContext),
							"u", uStr);
				}
			};

			executor.execute(task);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "setUserId", e);
		}
	}

	/**
	 * Keeps survivalFeedback from adding a second listener; it is set only after addListener
	 * returns, so if addListener throws, a later call tries again.
	 */
	public static boolean survivalRegistered = false;

	public static void survivalFeedback(Context context) {
		String tag = "QHStatAgent";

		try {
			final Context appContext = AgentConfig.getAppContext(context);
			ReportUtil.logDebug("survivalFeedback", "registed=" + survivalRegistered);
			if (!survivalRegistered) {
				// On each connectivity change or screen-on the listener decides whether to start
				// SurvivalService: never in manual mode, always in debug mode, on Wi-Fi only when
				// nothing was sent today, and on other networks only when the interval has passed
				// and nothing was sent today. networkIsAvailable is only logged.
				ConnectivityMonitor.addListener(appContext, new ConnectivityMonitor.StateListener() {
					// 统计判断是否使用survivalService的代码
					private void handleNetworkChange(boolean networkIsAvailable, int networkType) {
						ReportUtil.logDebug("survivalFeedback",
								"当前网络名称：" + networkType + ",networkIsAvailable:"
										+ networkIsAvailable);
						try {
							// do not check on manual mode
							if (QHConfig.isManualMode(appContext)) {
								return;
							}

							if (QHConfig.isDebugMode(appContext)) {
								ReportUtil.logDebug("survivalFeedback", "当前开启了调试模式");
								startSurvivalService(appContext);
							} else {
								// Example: mobile network, interval passed, last send yesterday:
								// the service starts; same but last send today: nothing. The check
								// methods return false on error, so a failing date check lets the
								// service start while a failing interval check blocks it here.
								if (networkType == ReportUtil.NETWORK_WIFI) {
									// 只用检测下是不是已经发送过了
									if (!checkSurvivalSendDate(appContext)) {
										startSurvivalService(appContext);
									}
								} else {
									if (checkSurvivalInterval(appContext)
											&& !checkSurvivalSendDate(appContext)) {
										startSurvivalService(appContext);
									}
								}
							}
						} catch (Throwable e) {
							ReportUtil.logError(tag, "", e);
						}

					}

					@Override
					public void onConnectivityChanged(boolean networkIsAvailable, int networkType) {
						ReportUtil.logDebug("survivalFeedback", "onConnectivityChanged:networkIsAvailable="
								+ networkIsAvailable + ",networkClass=" + networkType);
						handleNetworkChange(networkIsAvailable, networkType);
					}

					@Override
					public void onScreenOff(boolean networkIsAvailable, int networkType) {
					}

					@Override
					public void onScreenOn(boolean networkIsAvailable, int networkType) {
						ReportUtil.logDebug("survivalFeedback", "onScreenOn:networkIsAvailable="
								+ networkIsAvailable + ",networkClass=" + networkType);
						handleNetworkChange(networkIsAvailable, networkType);
					}

				});

				survivalRegistered = true;
			}
		} catch (Throwable e) {
			ReportUtil.logError(tag, "checkBackgroundDataInterval", e);
		}
	}

	/**
	 * Initializes if needed, then asks ReportUtil to upload right away with the flag true; a
	 * failure is only logged.
	 */
	public static void upload(Context context) {
		String tag = "QHStatAgent";

		try {
			init(context);
			ReportUtil.uploadNow(context, true);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "upload", e);
		}
	}

	/**
	 * Zero until the first resume; recordActivityPause drops any pause while this is zero or
	 * below. It is set on the caller's thread in recordSessionResume, not on the executor.
	 */
	public static long sessionStartTime = 0;

	/**
	 * Name of the last resumed activity or session; the manual onPause reports the pause under
	 * this name.
	 */
	public static String sessionName;

	/**
	 * Runs postOnResume on the current thread; recordSessionResume calls it from inside an
	 * executor task.
	 */
	public static void postOnResumeAsync(Context context, final long time) {
		postOnResume(context, time);
	}

	public static void reportActivityPause(Context context, final String name,
			final long pauseTime) {
		recordActivityPause(context, name, pauseTime);
	}

	public static boolean checkSurvivalSendDate(Context context) {
		return isSurvivalSendDateSet(context);
	}

	public static boolean checkSurvivalInterval(Context context) {
		return isSurvivalIntervalElapsed(context);
	}

	/**
	 * Adds a listener that tries to flush stored data when the network becomes available or the
	 * screen turns on with a network; it is added from init's background task.
	 */
	public static void startListener(final Context context) {
		ReportUtil.logDebug("QHStatAgent", "startListener");

		try {
			ConnectivityMonitor.addListener(context, new ConnectivityMonitor.StateListener() {
				@Override
				public void onConnectivityChanged(boolean networkIsAvailable, int networkType) {
					ReportUtil.logDebug("QHStatAgent", "onConnectivityChanged:networkIsAvailable="
							+ networkIsAvailable + ",networkClass=" + networkType);

					if (networkIsAvailable) {
						sendPendingData();
					}
				}

				@Override
				public void onScreenOff(boolean networkIsAvailable, int networkType) {
				}

				@Override
				public void onScreenOn(boolean networkIsAvailable, int networkType) {
					ReportUtil.logDebug("QHStatAgent", "onScreenOn:networkIsAvailable="
							+ networkIsAvailable + ",networkClass=" + networkType);

					if (networkIsAvailable) {
						sendPendingData();
					}
				}

				// Does nothing unless the app was started today. If data was already sent today,
				// it waits one second and uploads with flag false only when the store holds data;
				// otherwise it uploads with flag true only after a failed upload was flagged.
				// Example: started today, last send yesterday, uploadFailed false: nothing is
				// sent.
				private void sendPendingData() {
					// not started today
					if (!PrefUtil.isToday(context, PrefUtil.PrefKey.StartDate.name())) {
						return;
					}

					if (PrefUtil.isToday(context, PrefUtil.PrefKey.LastSendDate.name())) {
						try {
							// The one-second sleep blocks whatever thread delivered the callback;
							// an interrupt or an upload error in this branch is swallowed.
							Thread.sleep(1000);
							if (!StoreFacade.isEmpty(context)) {
								ReportUtil.logDebug("QHStatAgent", "has data, starting...");
								ReportUtil.uploadData(context, false);
							}
						} catch (Throwable e) {
						}
					} else { // not sent today, post immediately

						if (isUploadFailed()) {
							ReportUtil.logDebug("QHStatAgent", "立即上报");
							if (isUploading()) {
								return;
							}

							// The finally block clears the flag even when uploadData throws, so
							// one failed attempt cannot keep later attempts out.
							setUploading(true);
							try {
								ReportUtil.uploadData(context, true);
							} finally {
								setUploading(false);
							}
						}
					}
				}
			});
		} catch (Throwable e) {
			ReportUtil.logError("QHStatAgent", "startListener", e);
		}
	}

	public static void resumeActivity(Context context, String name, long time) {
		recordSessionResume(context, name, time);
	}

	public static boolean isUploadFailed() {
		return uploadFailed;
	}

	public static void recordActivityPause(final Context context, final String name,
			final long pauseTime) {
		String tag = "QHStatAgent";

		try {
			// sessionStartTime 就是在resume的时候给赋值的。所以大家要确保，先调用到onResume，在调用到onpause
			if (sessionStartTime <= 0) {
				if (QHStatAgent.isLoggingEnabled()) {
					Log.w("QHStatAgent", "start is 0");
				}

				return;
			}

			// The start is copied now, so a resume that changes sessionStartTime before the task
			// runs does not change this pause's duration. Example: resume at 1000, pause at 61000:
			// a 60000 ms duration is recorded under name.
			final long start = sessionStartTime;
			ReportTask task = new ReportTask() {
				@Override
				public void runTask() {
					try {
						// The pause is stored first; if that throws, no duration is reported for
						// this pause.
						ActivityTracker.recordPause(context, pauseTime);
						reportDurationEvent(context, name, start, pauseTime);
					} catch (Throwable e) {
						if (ReportUtil.isFlagSet(AgentConfig.getErrorFlags(context), 2)) {
							onError(context, ReportUtil.getStackTraceString(e), "dcsdk");
						}
					}
				}
			};

			executor.execute(task);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onPause", e);
		}
	}

	public static void recordSessionResume(final Context context, String pSessionName,
			final long time) {
		String tag = "QHStatAgent";

		try {
			// Start time and name are set on the caller's thread, so a pause that follows at once
			// already sees them; only the tracker and client-data work goes to the executor.
			sessionStartTime = time;
			sessionName = pSessionName;
			ReportUtil.logDebug("Session", "onResume------->" + sessionName);

			ReportTask task = new ReportTask() {
				@Override
				public void runTask() {
					try {
						postOnResumeAsync(context, time);
					} catch (Throwable e) {
						if (ReportUtil.isFlagSet(AgentConfig.getErrorFlags(context), 2)) {
							onError(context, ReportUtil.getStackTraceString(e), "dcsdk");
						}
					}
				}
			};

			executor.execute(task);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "", e);
		}
	}

	public static void onEvent(Context context, String eventId, int mNum) {
		String tag = "QHStatAgent";

		try {
			dispatchEvent(context, eventId, null, null, mNum, DataUploadLevel.L5, // ul,
					SamplingPlan.A, // sp,
					null, // si,
					null); // ab);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onEvent", e);
		}
	}

	public static void onPageEnd(Context context, String pageName, String label) {
		String tag = "QHStatAgent";

		try {
			onPageEnd(context, pageName, label, null, AbTestTag.A);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onPageEnd", e);
		}
	}

	public static void onPushEvent(Context context, String phone, long type, String label) {
		String tag = "QHStatAgent";

		try {
			final Context appContext = AgentConfig.getAppContext(context);
			final HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", phone);
			map.put("type", String.valueOf(type));
			map.put("label", label);
			// Taken on the caller's thread, so the event carries the time of the call rather than
			// the time the queued task runs.
			final long pushTime = System.currentTimeMillis();

			ReportTask task = new ReportTask() {
				@Override
				public void runTask() {
					try {
						// The store and network are set up here on demand because this method
						// never calls init, so a push may arrive before any setup has run.
						if (!StoreFacade.isInitialized()) {
							StoreFacade.init(appContext);
						}
						if (!NetworkManager.isInitialized()) {
							NetworkManager.init(appContext);
						}

						if (!AgentConfig.getSettings(appContext).isEnabled(16)) { // check the settings
							return;
						}

						JsonObject jsonObject = ReportJson.buildEventJson(appContext,
								"__DC_PUSH__", null, map, 1, null, null, pushTime);

						// Recorder or manual mode only stores the event. Otherwise it is sent at
						// once: types 1 and 3 send type 1, others send 0, which sendEvent leaves
						// out. A failed send is stored, except at performance level 2, where the
						// event is dropped.
						if (QHConfig.isRecorderMode() || QHConfig.isManualMode(appContext)) {
							StoreFacade.saveCustomEvent(appContext, jsonObject, false, DataUploadLevel.L5);
						} else if (!sendEventData(appContext, "event",
								jsonObject, null, (type == 1 || type == 3) ? 1 : 0)) {
							// do not cache at performance level 2
							if (!QHConfig.isPerformanceLevel(2)) {
								ReportUtil.logDebug(tag, "发送失败，加入本地缓存");
								StoreFacade.saveCustomEvent(appContext, jsonObject, false, DataUploadLevel.L5);
							}
							// else do not cache
						}
					} catch (Throwable e) {
						if (ReportUtil.isFlagSet(AgentConfig.getErrorFlags(appContext), 2)) {
							onError(appContext, ReportUtil.getStackTraceString(e), "dcsdk");
						}
						ReportUtil.logError(tag, "", e);
					}
				}
			};

			executor.execute(task);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onPushEvent", e);
		}
	}

	/**
	 * Same as the three-argument form, plus a label passed through to EventReporter.
	 */
	public static void onStatusEvent(Context context, String id, String label, int type) {
		String tag = "QHStatAgent";

		try {
			dispatchEvent(context, id, label, null, type, DataUploadLevel.L5, // ul,
					SamplingPlan.A, // sp,
					null, // si,
					null); // ab);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onStatusEvent", e);
		}
	}

	public static void reportDurationEvent(Context context, String name, long start, long end) {
		recordPageDuration(context, name, start, end);
	}

	public static boolean setUploading(boolean isUploading) {
		return uploading = isUploading;
	}

	/**
	 * Same rule as onResume(Context), but the caller gives the session name instead of taking it
	 * from the context.
	 */
	public static void onResume(Context context, String pSessionName) {
		String tag = "QHStatAgent";

		try {
			if (!activityCallbacksRegistered) {
				recordSessionResume(AgentConfig.getAppContext(context), pSessionName,
						System.currentTimeMillis());
			}
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onResume", e);
		}
	}

	public static void recordEventWithLabel(Context context, String msg, String label) {
		recordEvent(context, msg, label);
	}

	// 每次都保存一份到本机，调试模式下立即发送
	public static void recordEvent(Context context, String msg, String label) {
		init(context);

		// record at most 3 errors of the SDK itself
		if (label != null && label.equalsIgnoreCase("dcsdk")) {
			// The label match ignores case, and only dcsdk labels count; nothing in this class
			// resets the counter, so after three SDK errors the later ones in this process are
			// dropped. Example: count 0, 1, 2: recorded and incremented; count 3: return.
			if (AgentConfig.errorCount < 3) {
				AgentConfig.errorCount++;
			} else {
				return;
			}
		}

		JsonObject o = ReportJson.buildErrorJson(msg, context, label);
		ReportUtil.logDebug("QHStatAgent", o.toString());

		// 存储错误记录
		final Context appContext = AgentConfig.getAppContext(context);
		String uuid = ActivityTracker.getSessionId(appContext);
		// Saved under the current session id before any upload is tried, so the error is kept when
		// the network is down.
		StoreFacade.saveException(appContext, uuid, o, true);

		// 如果立刻发送，则这里处理
		if (QHConfig.isDebugMode(appContext)) {
			if (ReportUtil.isNetworkAvailable(appContext)) {
				ReportUtil.uploadData(context, true);
			}
		}
	}

	public static void onEvent(Context context, String eventId, String label, int mNum) {
		String tag = "QHStatAgent";

		try {
			dispatchEvent(context, eventId, label, null, mNum, DataUploadLevel.L5, // ul,
					SamplingPlan.A, // sp,
					null, // si,
					null); // ab);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onEvent", e);
		}
	}

	public static void onPageEnd(Context context, String name, String label, String abtestName,
			AbTestTag abtestTag) {
		String tag = "QHStatAgent";

		try {
			long end = System.currentTimeMillis();
			// The static page fields are copied first, so an onPageStart during this call cannot
			// change which page is closed. The page is ended once: an end without a started page
			// posts nothing. A null name throws here; the exception is logged and no event is posted.
			String tempName = pageName;
			long tempStartTime = pageStartTime;

			ReportUtil.logDebug("Page", "End:" + name + "," + end + ",startId=" + tempName);
			if (tempName == null) {
				return;
			}
			// Names match ignoring case. Example: onPageStart("A") at 1000, onPageStart("B") at
			// 2000, onPageEnd("A") at 5000: the open page is B, so B is posted for 2000 to 5000
			// and then A for the same span, since only one start time is kept.
			if (!name.equalsIgnoreCase(tempName)) {
				// if the previous page not ended, end it first
				postPageEvent(AgentConfig.getAppContext(context), tempName, tempStartTime, end, label,
						abtestName, abtestTag);
			}

			postPageEvent(AgentConfig.getAppContext(context), name, tempStartTime, end, label, abtestName,
					abtestTag);
			// Only the name is cleared; pageStartTime keeps its value until the next onPageStart.
			pageName = null;
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onPageEnd", e);
		}
	}

	public static void onStatusEvent(Context context, String activityId, String label, int type,
			SamplingPlan sp, String si, AbTestTag ab) {
		String tag = "QHStatAgent";

		try {
			dispatchEvent(context, activityId, label, null, type, DataUploadLevel.L5, // ul,
					sp, si, ab);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onStatusEvent", e);
		}
	}

	public static boolean isResumed() {
		return resumed;
	}

	/**
	 * A null label is never counted toward the three-error cap, which applies only to dcsdk.
	 */
	public static void onError(Context context, String msg) {
		onError(context, msg, null);
	}

	public static boolean sendEventData(Context context, final String msgId,
			final JsonObject jsonObject, String label, long type) {
		return sendEvent(context, msgId, jsonObject, label, type);
	}

	/**
	 * The error is built and stored by recordEvent on the executor, not on the caller's thread.
	 */
	public static void onError(final Context context, final String msg, final String label) {
		String tag = "QHStatAgent";

		try {
			final Context appContext = AgentConfig.getAppContext(context);
			ReportTask task = new ReportTask() {
				@Override
				public void runTask() {
					try {
						recordEventWithLabel(appContext, msg, label);
					} catch (Throwable e) {
						ReportUtil.logError("QHStatAgent", "", e);
					}
				}
			};

			executor.execute(task);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onError", e);
		}
	}

	public static void onEvent(Context context, String eventId, String label, int mNum,
			DataUploadLevel ul, SamplingPlan sp) {
		String tag = "QHStatAgent";

		try {
			dispatchEvent(context, eventId, label, null, mNum, ul, sp, null, null);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onEvent", e);
		}
	}

	public static boolean setResumed(boolean r) {
		return resumed = r;
	}

	// 提供一个service用来提供保活能力
	public static void startSurvivalService(Context context) {
		// No try block here; in survivalFeedback the listener's catch logs what startService
		// throws.
		context.startService(new Intent(context, SurvivalService.class));
	}

	public static void onEvent(Context context, String eventId, HashMap map) {
		String tag = "QHStatAgent";

		try {
			dispatchEvent(context, eventId, null, map, 1, DataUploadLevel.L5, // ul,
					SamplingPlan.A, // sp,
					null, // si,
					null); // ab);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onEvent", e);
		}
	}

	/**
	 * Every onEvent and onStatusEvent overload ends here; it adds no defaults of its own, passes
	 * all arguments to EventReporter.reportEvent and logs any throw under the onEvent name.
	 */
	public static void dispatchEvent(Context context, String eventId, String label,
			HashMap eventDetail, int mNum, DataUploadLevel ul, SamplingPlan sp, String si,
			AbTestTag ab) {
		String tag = "QHStatAgent";

		try {
			EventReporter.reportEvent(context, eventId, label, eventDetail, mNum, ul,
					sp, // sp,
					si, // si,
					ab);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onEvent", e);
		}
	}

	public static void onEvent(Context context, String eventId, HashMap eventDetail, int mNum) {
		String tag = "QHStatAgent";

		try {
			dispatchEvent(context, eventId, null, eventDetail, mNum, DataUploadLevel.L5, // ul,
					SamplingPlan.A, // sp,
					null, // si,
					null); // ab);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onEvent", e);
		}
	}

	public static void postPageEvent(final Context appContext, final String name, final long start,
			final long end, final String label, final String abtestName,
			final AbTestTag abTestTag) {
		final String tag = "QHStatAgent";

		// The page report is queued: if setting 11 is on and activity reporting is allowed, a
		// session JSON with the duration is stored at the level saved for pages, and debug mode
		// with a network also uploads it at once. If either check fails, only the reason is
		// logged.
		ReportTask task = new ReportTask() {
			@Override
			public void runTask() {
				try {
					if (!initialized) {
						init(appContext);
					}

					// Example: start 1000, end 4500: duration 3500 ms. The value is not clamped,
					// so an end before the start gives a negative duration.
					long duration = (end - start);
					if (AgentConfig.getSettings(appContext).isEnabled(11)
							&& AgentConfig.shouldReport(appContext, "activity")) {
						// 自动发送的确定都是建议发送的，但是发送前需要先存起来
						String level = ExtraTagStore.getStringDefault(appContext,
								"DataUploadLevel" + DataType.Page.name(), "L5");
						// The level key is DataUploadLevel followed by the enum name Page, with L5
						// as the default when nothing is stored.
						JsonObject jsonObj = ReportJson.buildSessionJson(name, start, end,
								duration, label, null, 0L, abtestName, abTestTag);
						ReportUtil.logDebug(tag, jsonObj.toString());
						String uuid = ActivityTracker.getSessionId(appContext);
						// valueOf throws for any stored string other than exactly L1, L5 or L9;
						// the catch below then logs it and the page is not saved.
						StoreFacade.saveActivity(appContext, uuid, jsonObj, DataUploadLevel.valueOf(level));
						if (QHConfig.isDebugMode(appContext)) {
							if (ReportUtil.isNetworkAvailable(appContext)) {
								ReportUtil.logDebug("activityInfo", jsonObj.toString());
								ReportUtil.uploadData(appContext, true);
							}
						}
					} else {
						ReportUtil.logDebug(
								tag,
								"ActivityFlag:"
										+ AgentConfig.getSettings(appContext).isEnabled(11)
										+ ",shouldReport:"
										+ AgentConfig.shouldReport(appContext, "activity"));
					}
				} catch (Throwable e) {
					if (ReportUtil.isFlagSet(AgentConfig.getErrorFlags(appContext), 2)) {
						onError(appContext, ReportUtil.getStackTraceString(e), "dcsdk");
					}
					ReportUtil.logError(tag, "", e);
				}
			}
		};

		executor.execute(task);
	}

	public static void onEvent(Context context, String eventId, HashMap eventDetail, int mNum,
			DataUploadLevel ul, SamplingPlan sp) {
		String tag = "QHStatAgent";

		try {
			dispatchEvent(context, eventId, null, eventDetail, mNum, ul, sp, null, null);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onEvent", e);
		}
	}

	/**
	 * The client data event is stored first, with type 3 when a send is needed and 0 otherwise,
	 * then uploaded if a network exists. Without one, uploadFailed is set, which lets
	 * startListener try an immediate upload later. A null bNeedSend throws when it is unboxed.
	 */
	public static void uploadClientData(Context context, Boolean bNeedSend) {
		JsonObject o = ClientDataStore.buildClientData(context, ReportUtil.getAppKey(context), false);
		ReportUtil.logDebug("QHStatAgent", o.toString());
		StoreFacade.saveEvent(context, o, bNeedSend ? 3L : 0L, DataUploadLevel.L5);

		if (ReportUtil.isNetworkAvailable(context)) {
			ReportUtil.uploadData(context, bNeedSend);
		} else {
			ReportUtil.logDebug("clientData", o.toString());
			QHStatAgent.setUploadFailed(true);
		}
	}

	/**
	 * Wraps the single event as msgId mapped to a one-element array or, with a label, msgId mapped
	 * to an object with the label as key, and adds type only when it is above zero. Example: msgId
	 * event, no label, type 1 gives {"event":[{...}],"type":1}.
	 */
	public static boolean sendEvent(Context context, String msgId, JsonObject jsonObject, String label,
			long type) {
		String tag = "QHStatAgent";

		try {
			JsonObject j = new JsonObject();

			try {
				JsonArray array = new JsonArray();
				array.put(jsonObject);

				if (label == null) {
					j.put(msgId, array);
				} else {
					JsonObject labelObject = new JsonObject();
					labelObject.put(label, array);

					j.put(msgId, labelObject);
				}

				// put type info
				if (type > 0) {
					j.put("type", type);
				}
			} catch (Throwable e) {
				// A failure while building is logged and the partly built object is still sent.
				ReportUtil.logError(tag, "", e);
			}

			ReportUtil.logDebug(tag, j.toString());
			// Control config is refreshed before each send, on the calling thread.
			ControlConfig.refresh(context);
			// Any throw in this method returns false, which onPushEvent treats like a failed send
			// and may store the event instead.
			return NetworkManager.send(context, j);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "upload", e);

			return false;
		}
	}

	public static void onEvent(Context context, String eventId, HashMap eventDetail, int mNum,
			DataUploadLevel ul, SamplingPlan sp, String si, AbTestTag ab) {
		String tag = "QHStatAgent";

		try {
			dispatchEvent(context, eventId, null, eventDetail, mNum, ul, sp, si, ab);
		} catch (Throwable e) {
			ReportUtil.logError(tag, "onEvent", e);
		}
	}

	/**
	 * The ten slots are passed unchanged by setExtraTag to ExtraTagStore and ClientDataStore.
	 */
	public static enum ExtraTagIndex {
		i1, i2, i3, i4, i5, i6, i7, i8, i9, i10
	};

	/**
	 * The constant's name forms the key DataUploadLevelPage that postPageEvent reads for the page
	 * upload level.
	 */
	public static enum DataType {
		Page
	}

	/**
	 * The page is always recorded locally through ActivityTracker; it is reported through
	 * postPageEvent, with no label and test tag A, only while activityDurationTracking is true.
	 * recordActivityPause reaches here through reportDurationEvent.
	 */
	public static void recordPageDuration(Context context, String name, long start, long end) {
		if (!initialized) {
			init(context);
		}

		// record information
		ActivityTracker.recordPage(context, name, end - start, end);

		// report information and status if needed.
		if (activityDurationTracking) {
			postPageEvent(context, name, start, end, null, null, AbTestTag.A);
		}
	}

	public static void postOnResume(Context context, long curTime) {
		String tag = "QHStatAgent";

		try {
			init(context);
			// ActivityTracker decides whether this resume needs client data sent; when it returns
			// true, the client data is stored and uploaded. A null result throws when unboxed, and
			// the error is logged.
			Boolean bNeedSend = ActivityTracker.recordResume(context, curTime);

			if (bNeedSend) {
				uploadClientData(context, bNeedSend);
			}
		} catch (Throwable e) {
			ReportUtil.logError(tag, "postonResume", e);
		}
	}

}
