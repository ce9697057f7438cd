/*
 * Subclasses put their work in runTask. run catches Throwable, so Errors are logged as well and
 * never reach the executing thread's handler.
 */
package com.qihoo.qpush.report;

import com.qihoo.qpush.report.util.ReportUtil;

/**
 * 统计SDK的后台任务：异常只记录日志，不离开执行线程
 */
public abstract class ReportTask implements Runnable {
	public abstract void runTask();

	@Override
	public void run() {
		try {
			runTask();
		} catch (Throwable e) {
			ReportUtil.logError("ReportTask", "", e);
		}
	}
}
