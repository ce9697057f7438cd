/*
 * Base for background report jobs. run wraps runTask so that any Throwable is logged as an error
 * instead of escaping to the executor thread. When logged is true, the start is also written as a
 * debug line.
 */
package com.qihoo.sdk.report;

import com.qihoo.sdk.report.base.CommonUtils;

/**
 * 统计任务：异常只记录日志。logged为true时开始和结束也记日志。
 */
public abstract class ReportTask implements Runnable {
	private final boolean logged;

	public ReportTask() {
		this(false);
	}

	public ReportTask(boolean logged) {
		this.logged = logged;
	}

	public abstract void runTask();

	@Override
	public void run() {
		try {
			if (logged) {
				CommonUtils.logDebug("ReportTask", "start " + getClass().getName());
			}
			runTask();
		} catch (Throwable e) {
			CommonUtils.logError("ReportTask", "", e);
		}
	}
}
