/*
 * Installs one process-wide default uncaught-exception handler. It records each crash's stack
 * trace as a "crash" event and then passes the exception to the handler that was installed before
 * it. register supplies the application context used for recording, so it has to run before a
 * crash.
 */
package com.qihoo.qpush.report.util;

import android.content.Context;

import com.qihoo.qpush.report.QHStatAgent;

/**
 * 崩溃上报：未捕获的异常记为错误（先存储），再交给原来的处理者
 */
public class StatReporter implements Thread.UncaughtExceptionHandler {
	private static final StatReporter INSTANCE = new StatReporter();
	private Thread.UncaughtExceptionHandler previous;
	private Context context;

	public static StatReporter getInstance() {
		return INSTANCE;
	}

	public synchronized void register(Context context) {
		this.context = context.getApplicationContext();
		// The check stops a second register call from saving this handler as its own previous one,
		// which would make uncaughtException call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			// Recording failures are swallowed so the crash still reaches the previous handler.
			QHStatAgent.recordEvent(context, ReportUtil.getStackTraceString(e), "crash");
		} catch (Throwable ignored) {
		}
		if (previous != null) {
			previous.uncaughtException(t, e);
		} else {
			// no handler before: what the thread group does without one (this is now the default)
			System.err.print("Exception in thread \"" + t.getName() + "\" ");
			e.printStackTrace(System.err);
		}
	}
}
