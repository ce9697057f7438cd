/*
 * Queues a custom event onto one shared single-thread executor, so events are recorded in
 * submission order off the caller's thread. Facts that depend on the calling thread are captured
 * before queuing: the Activity or Service check, the current stack and the timestamp. The task
 * then checks switch 16 and the sampling plan, builds the event JSON, saves it through
 * StoreFacade, and forces an upload for level L9 or debug mode with network. Any failure inside
 * the task is swallowed, and is reported as an error event when report flag 2 is set.
 */
package com.qihoo.qpush.report.event;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import app.json.JsonObject;
import com.qihoo.qpush.report.AbTestTag;
import com.qihoo.qpush.report.QHConfig;
import com.qihoo.qpush.report.QHStatAgent;
import com.qihoo.qpush.report.ReportTask;
import com.qihoo.qpush.report.store.StoreFacade;
import com.qihoo.qpush.report.util.AgentConfig;
import com.qihoo.qpush.report.util.ClientDataStore;
import com.qihoo.qpush.report.util.PolicyStore;
import com.qihoo.qpush.report.util.ReportJson;
import com.qihoo.qpush.report.util.ReportUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上报自定义事件
 */
public class EventReporter {
	/**
	 * Static, so every event from any caller runs on this one thread in order; nothing in this
	 * class shuts it down.
	 */
	public static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Always passes isAsync as true, so the store's report-policy check runs after each save.
	 */
	public static void reportEvent(Context context, String eventId, String label, HashMap paramMap, int value,
		QHStatAgent.DataUploadLevel dataUploadLevel, QHStatAgent.SamplingPlan samplingPlan, String dcefVer, AbTestTag abTestTag) {
		reportEventAsync(context, eventId, label, paramMap, value, dataUploadLevel, samplingPlan, dcefVer,
			abTestTag, true);
	}

	public static void reportEventAsync(final Context context, final String eventId, final String label, final HashMap paramMap, final int value,
		final QHStatAgent.DataUploadLevel dataUploadLevel, final QHStatAgent.SamplingPlan samplingPlan,
		final String dcefVer, final AbTestTag abTestTag, final boolean isAsync) {
		// dataUploadLevel is dereferenced here on the caller's thread, so a null level throws
		// before anything is queued.
		ReportUtil.log("Event", "onEvent:" + eventId + ",DataUploadLevel:" + dataUploadLevel.name());
		QHStatAgent.init(context);
		final Context appContext = AgentConfig.getAppContext(context);
		final boolean isActivity = context instanceof Activity;
		final boolean isService = !isActivity && context instanceof Service;
		// Captured now because inside the task the stack would be the executor's; skipped for
		// Activity or Service, where the later check short-circuits without it.
		final StackTraceElement[] threads = isActivity || isService ? null : Thread.currentThread().getStackTrace();
		// Taken at call time so queue delay does not shift the recorded event time.
		final long curMs = System.currentTimeMillis();
		ReportTask _task = new ReportTask() {
			@Override
			public void runTask() {
				try {
					if (AgentConfig.getSwitchConfig(appContext).isEnabled(16)) {
						boolean isInSaPlan = AgentConfig.isInSamplingPlan(appContext, samplingPlan.name());
						ReportUtil.log("Event", "SamplingPlan:" + samplingPlan.name() + ",shouldReport:" + isInSaPlan);
						if (isInSaPlan) {
							// An Activity or Service context counts as true without inspecting the stack.
							boolean _isActivity = isActivity || isService || ReportUtil.isCalledFrom(null, threads, QHStatAgent.class.getName(), "onEvent");
							ClientDataStore.setCallerFlag(appContext, _isActivity);
							JsonObject eventJson = ReportJson.buildEventJson(appContext, eventId, label, paramMap, value, dcefVer, abTestTag, curMs);
							// Always saved at L5; dataUploadLevel only decides the immediate
							// upload below.
							StoreFacade.saveCustomEvent(appContext, eventJson, isAsync, QHStatAgent.DataUploadLevel.L5);
							if (dataUploadLevel == QHStatAgent.DataUploadLevel.L9 ||
									(QHConfig.isDebugMode(appContext) && ReportUtil.isNetworkAvailable(appContext))) {
								PolicyStore.setUploadLevel(appContext, "L9");
								ReportUtil.triggerUpload(appContext, true);
							}
						}
					}
				} catch (Throwable e) {
					// The inner catch keeps a failure while reporting the error from escaping onto
					// the shared executor thread.
					try {
						if (ReportUtil.hasFlag(AgentConfig.getReportFlags(appContext), 2)) QHStatAgent.onError(appContext, ReportUtil.stackTraceToString(e), "dcsdk");
						ReportUtil.log("Event", "", e);
					} catch (Throwable t) {
					}
				}
			}
		};
		executor.execute(_task);
	}
}
