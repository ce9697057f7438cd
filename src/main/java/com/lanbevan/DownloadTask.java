/*
 * Runnable that UpdateManager.mergeAndInstall posts to the main thread when merging or checking a
 * patch fails. It calls switchToBackup on the download task, then restarts the task through the
 * DownloadManager singleton.
 */
package com.lanbevan;

import com.lanbevan.download.DownloadManager;
import com.lanbevan.utils.report.ErrorReporter;

public class DownloadTask
    implements Runnable
{
    public final com.lanbevan.download.task.DownloadTask info;

    public final UpdateManager manager;

    public DownloadTask(UpdateManager manager, com.lanbevan.download.task.DownloadTask info)
    {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void run()
    {
        ErrorReporter.log("DIFFUPDATE: InstallMissionRunable() download 1");
        info.switchToBackup();
        DownloadManager.getInstance().startTask(info);
    }

}
