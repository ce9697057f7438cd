/*
 * Static helpers for the update flow: building the update-check URL from device and install
 * details, deciding whether to send the installed APK's MD5, launching the external app store to
 * perform an update, and scheduling periodic polls. Polling state lives in static fields shared
 * with UpdatePollTask: the handler, the frequency and the single poll runnable. UpdatePollTask
 * reads the frequency to compute its own next delay.
 */
package com.lanbevan.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanbevan.utils.ApkUtils;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.DebugLog;
import com.lanbevan.utils.DeviceInfoUtils;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.KeyUtils;
import com.lanbevan.utils.PrefUtils;
import com.lanbevan.utils.ProcessUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新功能相关
 */
public class UpdateUtils {

    /**
     * Bound to the main looper, so polls and the daemon starts made from UpdatePollTask run on the
     * main thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Receives each package name handed to the app store by startAppStoreUpdate; a package is
     * added again on every launch, so duplicates are possible.
     */
    public static List startedPackages = new ArrayList();

    /**
     * Checks per day. It is -1 until scheduleUpdateCheck runs, which stops UpdatePollTask from
     * reposting, and 0 means no poll is scheduled.
     */
    public static int updateFrequency = -1;

    /**
     * A single shared instance, so removeCallbacks in scheduleUpdateCheck can cancel the chain
     * that this runnable keeps reposting.
     */
    public static Runnable updateTask = new UpdatePollTask();

    public static int getUpdateFrequency() {
        return updateFrequency;
    }
    
    public static Handler getHandler() {
        return handler;
    }

    //构造检查某一个包名更新的请求地址
    public static String buildUpdateUrl(Context paramContext, String packageName) {
        String url = getUpdateUrlBase();
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("package=");
        urlBuilder.append(packageName);

        // The installed versionCode is sent twice, as both "version" and "apk_version".
        int versionCode = DeviceInfoUtils.getAppVersion(paramContext, packageName);
        urlBuilder.append("&version=");
        urlBuilder.append(versionCode);

        urlBuilder.append("&apk_version=");
        urlBuilder.append(versionCode);

        urlBuilder.append("&os=");
        urlBuilder.append(Build.VERSION.SDK_INT);

        // The MD5 is added unless shouldVerifyMd5 finds an existing APK file at or above its size
        // threshold.
        boolean verifyMd5 = shouldVerifyMd5(paramContext, packageName);
        if (verifyMd5) {
            urlBuilder.append("&md5=");
            urlBuilder.append(KeyUtils.getApkMd5(paramContext, packageName));
        }

        String mid = DeviceInfoUtils.getDeviceId(paramContext);
        urlBuilder.append("&m=");
        urlBuilder.append(mid);

        String mid2 = DeviceInfoUtils.getDeviceId2(paramContext);
        urlBuilder.append("&m2=");
        urlBuilder.append(mid2);

        urlBuilder.append("&sdk_version=");
        urlBuilder.append("5.0.15_gs");

        urlBuilder.append("&pst=");
        urlBuilder.append(2001);

        urlBuilder.append("&src=shouyou");

        // "zs" records the app store's state: 0 when it is not installed, 1 when it is installed
        // but the daemon process is not running, and 2 when both are present. "v" is added only
        // when the store is installed, and is empty if its package info cannot be read.
        boolean isAppStoreInstalled = ApkUtils.isInstalled(AppContext.getContext(),
                "com.qihoo.appstore");
        if (isAppStoreInstalled) {
            ApkUtils.clearCache("com.qihoo.appstore");
            PackageInfo appStorePackageInfo = ApkUtils.getPackageInfo(paramContext,
                    "com.qihoo.appstore");
            String appStoreVersionName = null;
            if (appStorePackageInfo != null) {
                appStoreVersionName = appStorePackageInfo.versionName;
            } else {
                appStoreVersionName = "";
            }
            urlBuilder.append("&v=");
            urlBuilder.append(appStoreVersionName);

            boolean isDaemonRunning = ProcessUtils
                    .isProcessRunning("com.qihoo.daemon");
            if (!isDaemonRunning) {
                int daemon = 1;
                urlBuilder.append("&zs=");
                urlBuilder.append(daemon);
            } else {
                int daemon = 2;
                urlBuilder.append("&zs=");
                urlBuilder.append(daemon);
            }
        } else {
            int daemon = 0;
            urlBuilder.append("&zs=");
            urlBuilder.append(daemon);
        }

        DebugLog.isDebug();

        return urlBuilder.toString();
    }

    /**
     * Returns false only when the installed APK file exists and is at least 700 MiB (734,003,200
     * bytes). A null context, an empty name, a missing package, an empty path, an absent file or
     * any thrown error all give true.
     */
    public static boolean shouldVerifyMd5(final Context context, final String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return true;
        }

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    packageName, 0);
            String publicSourceDir = applicationInfo.publicSourceDir;
            if (!TextUtils.isEmpty(publicSourceDir)) {
                File appFile = new File(publicSourceDir);
                if (appFile.exists()) {
                    final long fileSize = FileUtils.getFileSize(publicSourceDir);
                    long threshold = 700 * 1024 * 1024;
                    if (fileSize >= threshold) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        } catch (Throwable e) {
        }

        return true;
    }

    /**
     * Returns 0 after launching the app store, -4 when the stored signature flag is false or
     * unset, -1 for an empty package name, -2 when the store is not installed, and -3 when any
     * exception is thrown.
     */
    public static int startAppStoreUpdate(Context context, String pkgName, boolean isSilent) {
        try {
            // The flag is written by UpdateWorker.checkAppStoreSignature, so that check must run
            // first or every call returns -4.
            if (!(Boolean) PrefUtils.get("pref_key_is_appstore_signature_correct", false)) {
                return -4;
            }

            if (TextUtils.isEmpty(pkgName)) {
                return -1;
            }

            boolean isInstalled = ApkUtils.isInstalled(context, "com.qihoo.appstore");
            if (!isInstalled) {
                return -2;
            }

            Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                    "com.qihoo.appstore");
            intent.putExtra("from_out_side_start_type",
                    1303);
            intent.putExtra("startype",
                    1303);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // An outdated store receives the package as "search_content". A current store receives
            // it as "pkg_name" with start index 30, and auto_download is taken from isSilent.
            boolean isOld = isAppStoreOutdated(context);
            if (isOld) {
                intent.putExtra("activityKey", "appInfo");
                intent.putExtra("search_content", pkgName);
                intent.putExtra("exit_directly", true);
                context.startActivity(intent);
                startedPackages.add(pkgName);
            } else {
                int updateIndex = 30;
                intent.putExtra("start_activity_index", updateIndex);
                String fromOutSide = "from_out_side";
                intent.putExtra(fromOutSide, pkgName);
                intent.putExtra("pkg_name", pkgName);
                intent.putExtra("auto_download", isSilent);
                intent.putExtra("exit_directly", true);
                context.startActivity(intent);
                startedPackages.add(pkgName);
            }
            return 0;
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                Log.e("UpdateUtils", "startAppStoreToUpdate fail", e);
            }

            return -3;
        }
    }
    
    /**
     * Treats the store as outdated unless it is installed with versionCode 199801 or higher; a
     * missing package also counts as outdated.
     */
    public static boolean isAppStoreOutdated(Context cx) {
		PackageManager pm = cx.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo pi = pm.getPackageInfo(
					"com.qihoo.appstore", 0);
			versionCode = pi.versionCode;
			if (versionCode >= 199801) {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return true;
	}
    
    /**
     * Replaces any scheduled poll with one delayed by a day divided by the frequency, e.g.
     * frequency 2 posts after 43,200,000 ms; frequency 0 only cancels.
     */
    public static void scheduleUpdateCheck(final int frequency) {
        // The pending task is removed before the new delay is posted, so one poll chain runs.
        handler.removeCallbacks(updateTask);
        updateFrequency = frequency;

        final long MAX_TIMES_PER_DAY = 86400000;
        if (updateFrequency == 0) {
            return;
        }
        long delayMillis = MAX_TIMES_PER_DAY / updateFrequency;
        handler.postDelayed(updateTask, delayMillis);
    }
    
    /**
     * Starts the app store's daemon service with a package-bound intent that carries the start
     * type and this app's package name. Any exception is swallowed and printed only in debug
     * builds.
     */
    public static void startDaemonService(Context context, int type) {

        try {
            Intent intent = new Intent();
            intent.setAction("com.qihoo.appstore.ACTION_DAEMON_CORE_SERVICE");
            intent.setPackage("com.qihoo.appstore");

            String startType = "startType";
            intent.putExtra(startType, type);
            String appStoreStartTypeAppPackageName = "start_type_app_package_name";
            String pkgName = context.getPackageName();
            intent.putExtra(appStoreStartTypeAppPackageName, pkgName);
            context.startService(intent);
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * Ends with "?", so buildUpdateUrl can append "package=" directly.
     */
    public static String getUpdateUrlBase() {
        return "https://update-server.example/index/upgrade?";
    }
}
