/*
 * Background job queued by UpdateManager.install that decides how a finished download gets
 * installed. It takes the manager's installing flag with compareAndSet, so only one runs at a time
 * per manager. A pending .patch or .patch2 file goes to mergeAndInstall. Any other file is checked
 * with DownloadChecker, then either posted to the main thread as a VerifiedInstallTask or reported
 * as an error.
 */
package com.lanbevan;

import android.content.Context;

import com.lanbevan.download.DownloadChecker;
import com.lanbevan.utils.DebugLog;
import com.lanbevan.utils.report.ErrorReporter;

public class VerifyTask implements Runnable
{
	public final UpdateManager manager;
	
	public Context context;
	
	public com.lanbevan.download.task.DownloadTask info;
	
	public VerifyTask(UpdateManager manager, Context context, com.lanbevan.download.task.DownloadTask info)
	{
		this.manager = manager;
		this.context = context;
		this.info = info;
		DebugLog.log("DiffUpdate", "InstallMissionRunable() " + hashCode());
	}
	
	// Equal when the other object is a verify task of a download with the same key
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;
		if (!(o instanceof VerifyTask))
		{
			return result;
		}
		else
		{
			if (info == null)
			{
				return result;
			}
			
			com.lanbevan.download.task.DownloadTask another = ((VerifyTask) o).info;
			if (another == null)
				return result;
			
			if (String.valueOf(info.key).equals(another.key))
			{
				result = true;
			}
			return result;
		}
	}
	
	@Override
	public int hashCode()
	{
		// Hashes the same text that equals compares, so tasks with equal keys share a hash bucket.
		return info == null ? 0 : String.valueOf(info.key).hashCode();
	}
	
	@Override
	public void run()
	{
		// When the flag is already set, this task returns without doing anything.
		if (manager.installing.compareAndSet(false, true))
		{
			if (info.hasPendingUrl() && (info.savePath.endsWith(".patch") || info.savePath.endsWith(".patch2")))
			{
				manager.mergeAndInstall(context, info);
			}
			else
			{
				if (DownloadChecker.getInstance().isDownloaded(info))
				{
					manager.mainHandler.post(new VerifiedInstallTask(this));
					ErrorReporter.log("DOWNLOAD: success, md5 is verified");
				}
				else
				{
					ErrorReporter.log("DOWNLOAD: finish, md5 is error");
					ErrorReporter.log("INSTALL: apk file md5 or sign is't correct");
					ErrorReporter.report(10013);
				}
			}
			manager.installing.set(false);
		}
	}
}
