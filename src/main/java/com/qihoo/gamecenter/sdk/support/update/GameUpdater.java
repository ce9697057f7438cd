/*
 * Starts a silent self-update check for the game through an external update library. checkUpdate
 * posts to a main-looper Handler, so startUpdate runs on the UI thread whichever thread calls it.
 * startUpdate initializes UpdateManager with the application context and an accent color. It then
 * starts the silent update for the host package with an orientation flag and reports a stat event.
 */
package com.qihoo.gamecenter.sdk.support.update;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;
import com.lanbevan.updatesdk.core.UpdateManager;

/**
 * 调用更新 SDK 检测游戏自身更新
 */
public class GameUpdater {

    /**
     * Created eagerly; getInstance returns this same object.
     */
    public static final GameUpdater instance = new GameUpdater();

    public static GameUpdater getInstance() {
        return instance;
    }

    public Handler handler = new Handler(Looper.getMainLooper());

    public void checkUpdate(final Activity activity, final boolean ishand) {
        SdkLog.debug("GameUpdate","start entry!");
        handler.post(new Runnable() {
            @Override
            public void run() {
                startUpdate(activity);
            }
        });
    }

    private void startUpdate(Activity activity) {
        if (activity == null) {
            // A null activity is logged and dropped, so no update starts.
            SdkLog.debug("GameUpdate", "check Activity:" + (activity == null));
            return;
        }

        SdkLog.debug("GameUpdate", "init entry!");

        try {
            UpdateManager.getInstance().init(activity.getApplicationContext(), Color.parseColor("#fb6a00"));
            UpdateManager.getInstance().setLogEnabled(false);
            boolean isPortait = true; // 默认是竖屏
            // Orientation flag: 1 for portrait or any other non-landscape value, 0 for landscape.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //横竖屏判断
                isPortait = false;
            }

            String packageName = activity.getPackageName();
            SdkLog.debug("GameUpdate", "UpdateHelper.getInstance().autoUpdate(\"" + packageName + "\", " + (isPortait ? 1 : 0) + ")");
            UpdateManager.getInstance().startSilentUpdate(packageName, isPortait ? 1 : 0);
            StatReporter.report(activity, "360sdk_support_update_sdk_call_update");
        } catch (Throwable e) {
            // Throwable is caught so that no failure inside the update library escapes the posted
            // runnable on the main thread.
            e.printStackTrace();
            SdkLog.error("GameUpdate", "init error: ", e);
        }
    }
}
