/*
 * Logs the install step, then passes VerifyTask's context and info to
 * AppInstallChecker.isInstalled. Both values are read when the task runs, not when it is built.
 */
package com.lanbevan;

import com.lanbevan.check.AppInstallChecker;
import com.lanbevan.utils.report.ErrorReporter;

/**
 * Main thread: installs the download that VerifyTask has verified.
 */
public class VerifiedInstallTask implements Runnable
{
	public final VerifyTask verifyTask;
	
	public VerifiedInstallTask(VerifyTask verifyTask)
	{
		this.verifyTask = verifyTask;
	}
	
	@Override
	public void run()
	{
		ErrorReporter.log("INSTALL: verified apk");
		AppInstallChecker.isInstalled(verifyTask.context, verifyTask.info);
	}
}
