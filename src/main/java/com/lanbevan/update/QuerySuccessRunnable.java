package com.lanbevan.update;

public class QuerySuccessRunnable implements Runnable {
	public final QueryRunnable queryRunnable;
	
	public QuerySuccessRunnable(QueryRunnable queryRunnable) {
		this.queryRunnable = queryRunnable;
	}

	@Override
	public void run() {
		
		if (UpdateEngine.checkTask(queryRunnable.engine,queryRunnable.task)){
			UpdateEngine.queryInfo(queryRunnable.engine,queryRunnable.task, queryRunnable.flags);
			queryRunnable.task.callback = null;
		}
	}
}
