/*
 * Refreshes a cached minimum version number in preferences at most once every 60 days. update()
 * first checks an in-progress flag, the network type and the stored timestamp. If all pass, it
 * starts a background thread that fetches a JSON document, stores its "minver" integer and the
 * fetch time, and then clears the flag. isUpdateDue() reads back the timestamp key that the thread
 * writes, so a failed fetch leaves the update due and the next call retries.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.json.JsonObject;
import com.qihoo.gamecenter.sdk.common.http.HttpHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsHelper;

public class AppStoreMinVerUpdater {
    private Context context;
    /**
     * Set by update() just before the worker starts and cleared by the worker when it ends,
     * whether or not the fetch succeeded; volatile so later calls on other threads see the
     * worker's write.
     */
    private volatile boolean updating;
    private static AppStoreMinVerUpdater instance;

    public AppStoreMinVerUpdater(Context context) {
        this.context = context;
        updating = false;
    }

    /**
     * The first call creates the shared instance with its context; contexts passed to later calls
     * are ignored.
     */
    public static AppStoreMinVerUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new AppStoreMinVerUpdater(context);
        }
        return instance;
    }

    public synchronized void update() {
        if (updating) {
            return;
        }
        if (context == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // 仅在无可用网络或 WiFi 下更新
        if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return;
        }
        if (!isUpdateDue()) {
            return;
        }
        updating = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // The current time is appended as a query value so that each request URL differs.
                String url = "http://cdn.appstore.example/html/gamecenter/zssdkver.json?time=" + Long.toString(now);
                String result = HttpHelper.doGet(context, url, null);
                // With no response nothing is written, so the stored timestamp stays old and the
                // next update() call tries again.
                if (result != null) {
                    try {
                        JsonObject json = new JsonObject(result);
                        int minVer = json.getInt("minver");
                        PrefsHelper.putInt(context, "appstore_service_min_ver", minVer);
                        long ts = System.currentTimeMillis();
                        // The timestamp is written only after minver is stored, so a missing or
                        // non-integer "minver" throws before either write and the update stays
                        // due.
                        PrefsHelper.putString(context, "appstore_service_min_ver_ts", Long.toString(ts));
                    } catch (Exception e) {
                        Logger.logDebug("AppStoreMinVerUpdater", "run error!", e);
                    }
                }
                updating = false;
            }
        }).start();
    }

    private boolean isUpdateDue() {
        long now = System.currentTimeMillis();
        // Stays 0 when the value is empty or fails to parse, which makes the elapsed time huge and
        // the update due.
        long updateTs = 0;
        String updateTsStr = PrefsHelper.getString(context, "appstore_service_min_ver_ts");
        if (!updateTsStr.equals("")) {
            try {
                updateTs = Long.parseLong(updateTsStr);
            } catch (Exception e) {
            }
        }
        // Elapsed whole seconds; for example, a timestamp 5,184,000,000 ms old gives 5,184,000 s,
        // exactly 60 days, which already counts as due.
        long dt = (now - updateTs) / 1000;
        if (dt >= 60L * 24 * 60 * 60) { // 更新周期 60 天
            return true;
        }
        return false;
    }
}
