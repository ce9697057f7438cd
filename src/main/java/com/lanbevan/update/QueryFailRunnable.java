package com.lanbevan.update;

public class QueryFailRunnable implements Runnable {
	public final QueryRunnable queryRunnable;
	
	public QueryFailRunnable(QueryRunnable queryRunnable) {
		this.queryRunnable = queryRunnable;
	}

	@Override
	public void run() {
		
		if (UpdateEngine.checkTask(queryRunnable.engine,queryRunnable.task)) {
			queryRunnable.flags[0] = false;
			queryRunnable.task.callback.onUpdateResult(false, 1, queryRunnable.task, null);
			queryRunnable.task.callback = null;
		}
	}
}
