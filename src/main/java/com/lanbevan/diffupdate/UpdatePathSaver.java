/*
 * Main-thread step that stores a moved library file's SoUtils path and MD5 into the old or new
 * slot of the shared UpdateRecord, chosen by the callback's isOld flag.
 */
package com.lanbevan.diffupdate;

import com.lanbevan.utils.SoUtils;

public class UpdatePathSaver implements Runnable
{
    public final UpdateDownloadCallback callback;
    
    public final String name;
    
    public UpdatePathSaver(UpdateDownloadCallback callback, String name)
    {
        this.callback = callback;
        this.name = name;
    }
    
    @Override
    public void run()
    {
        if (callback.isOld)
        {
            callback.installSwitch.record.oldSoFile = SoUtils.getPath(name);
            callback.installSwitch.record.oldSoMd5 = callback.md5;
        }
        else
        {
            callback.installSwitch.record.newSoFile = SoUtils.getPath(name);
            callback.installSwitch.record.newSoMd5 = callback.md5;
        }
        // Saving and then loading leaves the fields as they were parsed back from the written
        // file.
        callback.installSwitch.record.save();
        callback.installSwitch.record.load();
    }
}
