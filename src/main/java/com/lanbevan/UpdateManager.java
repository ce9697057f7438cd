/*
 * Singleton that drives installs of finished downloads. install queues a VerifyTask on a
 * background TaskThread that is created on first use. The VerifyTask holds the shared installing
 * flag while it runs and, for a patch file, calls mergeAndInstall. That method merges on the
 * background thread, then posts either an InstallTask or a fallback DownloadTask to the
 * main-thread handler.
 */
package com.lanbevan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanbevan.diffupdate.InstallSwitch;
import com.lanbevan.download.DownloadChecker;
import com.lanbevan.utils.record.InstallRecorder;
import com.lanbevan.utils.report.ErrorReporter;
import com.lanbevan.utils.thread.TaskThread;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateManager
{
	public static UpdateManager instance;
	
	public TaskThread installThread;
	
	public Handler mainHandler;
	
	public AtomicBoolean installing;
	
	static
	{
		instance = new UpdateManager();
	}
	
	public static UpdateManager getInstance()
	{
		return instance;
	}
	
	public UpdateManager()
	{
		installThread = null;
		mainHandler = new Handler(Looper.getMainLooper());
		installing = new AtomicBoolean(false);
	}
	
	public void mergeAndInstall(Context context, com.lanbevan.download.task.DownloadTask info)
	{
		ErrorReporter.log("DIFFUPDATE: mergeApk run() begin " + hashCode());
		
		boolean merged = false;
		
		// On success, merge points info.savePath at the merged APK, so DownloadChecker checks that
		// file next. Both steps must pass before an install is posted.
		if(InstallSwitch.getInstance().merge(info))
		{
			ErrorReporter.log("DIFFUPDATE: mergeApk merge ok ");
			if(DownloadChecker.getInstance().isDownloaded(info))
			{
				ErrorReporter.log("DIFFUPDATE: mergeApk check ok 2 ");
				merged = true;
			}
		}
		
		if (!merged)
		{
			// 合并失败，降级为全量下载
			mainHandler.post(new DownloadTask(this, info));
		}
		else
		{
			mainHandler.post(new InstallTask(this, context, info));
		}
	}
	
	public void install(Context context, com.lanbevan.download.task.DownloadTask info)
	{
		// While a VerifyTask holds the flag, this request is dropped rather than queued, and its
		// label is not recorded either.
		if(installing.get())
		{
			return;
		}
		if(installThread == null)
		{
			installThread = new TaskThread("install_thread");
			installThread.start();
		}
		installThread.addTask(new VerifyTask(this, context, info));
		if(!TextUtils.isEmpty(info.label))
		{
			InstallRecorder.record(context, info.label);
		}
	}
}
