/*
 * Singleton that wires the SDK together. init stores the application context, starts the update
 * engine, registers the engine and a download notifier as download listeners, and sets the
 * progress bar theme. startSilentUpdate then hands a package name to SilentUpdater, so init is
 * expected to run before it. The initialized flag is passed to DebugLog on each start.
 */
package com.lanbevan.updatesdk.core;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.lanbevan.download.DownloadManager;
import com.lanbevan.update.UpdateEngine;
import com.lanbevan.updatesdk.widget.ThemeManager;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.DebugLog;
import com.lanbevan.utils.report.ErrorReporter;

public class UpdateManager {

    public static UpdateManager INSTANCE = new UpdateManager();

    public boolean initialized = false;

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int progressBarColor) {

        DebugLog.setTag("");

        ErrorReporter.init("[360UPDATE_SDK 5.0.15_gs]", true);

        this.initialized = true;
        // The application context is stored rather than the given context, so a passed Activity is
        // not kept.
        AppContext.init(context.getApplicationContext());
        DebugLog.init(context.getApplicationContext());
        UpdateEngine.getInstance().init(AppContext.get());
        // The listeners are added once, so a finished download installs and notifies once.
        if (!DownloadManager.getInstance().listeners.contains(UpdateEngine.getInstance())) {
            DownloadManager.getInstance().addListener(UpdateEngine.getInstance());
            DownloadManager.getInstance().addListener(new DownloadNotifier(AppContext.get().getPackageName()));
        }

        // -1 means no color was chosen, so the default blue is used.
        if(progressBarColor == -1) {
            progressBarColor = Color.parseColor("#0A93DB");
        }

        ThemeManager.getInstance().init(AppContext.get(), progressBarColor);

    }

    public void setLogEnabled(boolean enabled) {

        DebugLog.setDebug(enabled);

    }

    /**
     *
     * @param packageName 需要升级的app
     */
    public void startSilentUpdate(String packageName, int style){

        DebugLog.setInitialized(this.initialized);
        DebugLog.setTag("");

        // An empty or null package name ends the call without any report.
        if (TextUtils.isEmpty(packageName)){
            return;
        }

        ErrorReporter.report("SILENT: start");
        SilentUpdater.getInstance().startUpdate(AppContext.get(), packageName, style);

    }

}
