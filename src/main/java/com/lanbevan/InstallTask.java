/*
 * Runnable that UpdateManager.mergeAndInstall posts to the main thread after a patch has been
 * merged into a full APK and the merged file has passed DownloadChecker. Running it only passes
 * the context and task to AppInstallChecker.isInstalled.
 */
package com.lanbevan;

import android.content.Context;

import com.lanbevan.check.AppInstallChecker;
import com.lanbevan.utils.report.ErrorReporter;

public class InstallTask implements Runnable
{
	public final com.lanbevan.download.task.DownloadTask info;
	
	public final Context context;
	
	public final UpdateManager manager;
	
	public InstallTask(UpdateManager manager, Context context, com.lanbevan.download.task.DownloadTask info)
	{
		this.manager = manager;
		this.context = context;
		this.info = info;
	}
	
	@Override
	public void run()
	{
		ErrorReporter.log("DIFFUPDATE: InstallMissionRunable() install 2");
		AppInstallChecker.isInstalled(context, info);
	}
}
