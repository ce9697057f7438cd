package com.lanbevan;

import android.content.Context;

import com.lanbevan.check.AppInstallChecker;
import com.lanbevan.download.model.DownloadInfo;
import com.lanbevan.utils.report.ErrorReporter;

public class InstallTask implements Runnable
{
	public final DownloadInfo info;
	
	public final Context context;
	
	public final UpdateManager manager;
	
	public InstallTask(UpdateManager manager, Context context, DownloadInfo info)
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
