/*
 * DownloadCallback for one native library download started by InstallSwitch.downloadIfChanged.
 * Only onFinishDownload acts. It decides by an MD5 check of the saved file rather than by isSuc,
 * moves the file to its SoUtils path, then posts an UpdatePathSaver so the record is changed on
 * the main thread.
 */
package com.lanbevan.diffupdate;

import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.KeyUtils;
import com.lanbevan.utils.SoUtils;
import com.lanbevan.utils.download.DownloadCallback;
import com.lanbevan.utils.download.DownloadRequest;

import java.io.File;

public class UpdateDownloadCallback implements DownloadCallback
{
    
    /**
     * Expected MD5 taken from the URL; it is also written into the record once the file has been
     * moved.
     */
    public final String md5;
    
    /**
     * Chooses whether the old or the new slot of UpdateRecord is filled.
     */
    public final boolean isOld;
    
    public final InstallSwitch installSwitch;
    
    public UpdateDownloadCallback(InstallSwitch installSwitch, String md5, boolean isOld)
    {
        this.installSwitch = installSwitch;
        this.md5 = md5;
        this.isOld = isOld;
    }
    
    @Override
    public boolean prepare(DownloadRequest request)
    {
        return false;
    }
    
    @Override
    public int onProgressChanged(DownloadRequest request)
    {
        return 0;
    }
    
    // Moves a verified download to its library path and records it on the main thread
    @Override
    public int onFinishDownload(DownloadRequest request, boolean isSuc)
    {
        if (KeyUtils.checkMd5(new File(request.savePath), md5))
        {
            String name = FileUtils.getFileName(request.savePath);
            String filename = SoUtils.getPath(name);
            FileUtils.delete(new File(filename));
            FileUtils.copy(new File(request.savePath), new File(filename));
            FileUtils.delete(request.savePath);
            
            installSwitch.mainHandler.post(new UpdatePathSaver(this, name));
        }
        return 0;
    }
}
