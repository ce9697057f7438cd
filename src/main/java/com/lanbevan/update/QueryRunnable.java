package com.lanbevan.update;

import com.lanbevan.utils.report.ErrorReporter;

public class QueryRunnable implements Runnable {
	
	public final UpdateEngine engine;
	public final UpdateTask task;
	public final Boolean[] flags;

	public QueryRunnable(UpdateEngine engine, UpdateTask task, Boolean[] flags) {
		this.engine = engine;
		this.task = task;
		this.flags = flags;
	}

	@Override
	public void run() {
		
		if (!UpdateEngine.getUpdater(engine).queryUpdateInfo(task)) {
			ErrorReporter.reportMessage("REQUEST: fail");
			UpdateEngine.getHandler(engine).post(new QueryFailRunnable(this));
		} else {
			ErrorReporter.reportMessage("REQUEST: suc");
			UpdateEngine.getUpdater(engine).checkAppStoreSignature();
			UpdateEngine.getHandler(engine).post(new QuerySuccessRunnable(this));
		}
	}
}
