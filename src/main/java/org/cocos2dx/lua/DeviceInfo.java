/*
 * Static helpers that give the Lua side device facts and device actions. init must run first: it
 * sets the activity, context and connectivity manager that every other method reads. Methods that
 * touch the clipboard or start activities post their work to the UI thread and return at once.
 * Only getCopyStr waits, and for at most one second. Query methods run on the calling thread and
 * return directly. A scan takes two calls: scanner saves a Lua callback ID and opens the capture
 * screen, and onScanResult later sends the scanned text to that callback as JSON.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.kys.common.zxing.android.CaptureActivity;

import game.support.common.lua.LuaBridge;
import game.support.common.device.DeviceUuidProvider;

import app.json.JsonArray;
import app.json.JsonException;
import app.json.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DeviceInfo {

    /**
     * Null until init runs, and nearly every method dereferences it, so any call before init
     * throws.
     */
    public static Activity mActivity;
    /**
     * The activity's base context, used for system services, the package manager and content
     * resolvers.
     */
    public static Context mContext;
    /**
     * Can stay null if the service lookup fails; the network checks then report no connection
     * instead of throwing.
     */
    public static ConnectivityManager mConnManager;
    /**
     * Last clipboard text read by getCopyStr. It is never cleared, so an empty clipboard, non-text
     * content or a timed-out read returns the previous value.
     */
    public static String mCopyText = "";
    public static final String TAG = "DeviceInfo";

    /**
     * Stays -1 until scanner runs, and each scanner call replaces it; onScanResult always reports
     * to the latest one.
     */
    public static int luaScanCallbackFunctionId = -1;
    /**
     * Request code for the capture activity; the activity result comes back with this same code.
     */
    public final static int REQUEST_CODE_SCAN = 0x5001;

    /**
     * Returns before the clipboard changes, because the write happens later on the UI thread. The
     * clip's label is null.
     */
    public static void copyText(final String text) {
        Log.i(TAG, "lua -> android:copyText:" + text);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, text));
            }
        });
    }

    public static String getCopyStr() {
        // The task yields nothing (result null); it exists only so the caller can wait for the
        // UI-thread read to finish.
        FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    return;
                }
                // If there is no primary clip, mCopyText is left untouched rather than emptied.
                if (clipboard.hasPrimaryClip()) {
                    ClipData clipData = clipboard.getPrimaryClip();
                    // Only the first item counts; getText is null for non-text items such as URIs,
                    // which again leaves the old value.
                    ClipData.Item firstItem = clipData.getItemAt(0);
                    if (firstItem == null) {
                        return;
                    }

                    CharSequence cs = firstItem.getText();
                    if (cs != null) {
                        mCopyText = cs.toString();
                    }
                }
            }
        }, null);
        mActivity.runOnUiThread(task);
        // The clipboard is read on the UI thread; wait for that read before returning, but not
        // forever, since the UI thread may itself be waiting for the GL thread that calls this
        try {
            // On timeout the exception is caught and the current mCopyText is returned. The task
            // may still finish later and update the field after this call has returned.
            task.get(1, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCopyText;
    }

    /**
     * Stores the callback ID before posting the launch, so it is in place by the time a result can
     * come back.
     */
    public static void scanner(int intValue) {
        luaScanCallbackFunctionId = intValue;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, CaptureActivity.class);
                mActivity.startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        });
    }

    /**
     * Returns true as soon as the launch is posted. A failure to start the activity happens later
     * on the UI thread and is not reflected here.
     */
    public static boolean openApplication(final String pkgName, final String clsName) {
        if (!isAppInstalled(pkgName)) {
            return false;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The component is set explicitly, so clsName must name an activity inside
                // pkgName; the launcher action and category only describe the intent.
                ComponentName componetName = new ComponentName(
                        pkgName,
                        clsName);
                Intent it = new Intent();
                it.setAction(Intent.ACTION_MAIN);
                it.addCategory(Intent.CATEGORY_LAUNCHER);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setComponent(componetName);
                mActivity.startActivity(it);
            }
        });
        return true;
    }

    /**
     * Opens this app's own details page in system settings. If building or starting that intent
     * throws, it falls back to the general app settings list. Either way the result returns with
     * requestCode.
     */
    public static void openSetting(final int requestCode) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    mActivity.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                    mActivity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    public static void openInstallSetting(final int requestCode) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
                    Intent intent = new Intent();
                    intent.setData(packageURI);
                    // On API 26 and above this opens the per-app "install unknown apps" screen for
                    // this package; below that it opens the general security settings. The package
                    // data is attached in both cases.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    } else {
                        intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
                    }
                    mActivity.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                    mActivity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /**
     * s is either a single duration in milliseconds or a JSON array pattern such as
     * "[0,200,100,200]". A pattern is played once, with repeat index -1 (no looping: Lua has no
     * call that cancels vibration).
     */
    public static void vibrate(String s) {
        // Runs on the calling thread. Worked example: "300" parses and vibrates for 300 ms.
        // "[0,200,100,200]" fails parseLong, so the pattern branch runs: wait 0, vibrate 200,
        // pause 100, vibrate 200.
        Log.i("DeviceInfo", s);
        Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            v.vibrate(Long.parseLong(s));
        } catch (Exception e) {
            e.printStackTrace();
            // Not a single duration: treat the value as a JSON array pattern
            try {
                // A string that is neither a number nor a valid JSON array only logs the
                // JsonException; the device does not vibrate.
                JsonArray arr = new JsonArray(s);
                long[] a = new long[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    a[i] = arr.getLong(i);
                }
                v.vibrate(a, -1);
            } catch (JsonException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The URL is parsed as given and viewed by any app that handles it.
     */
    public static void openURL(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Defaults to the external storage root. When that storage is not mounted, it falls back to
     * the app's internal files directory, so the result is always some absolute path.
     */
    public static String getSDCardPath() {
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (!sdCardExist) {
            sdCardPath = mActivity.getFilesDir().getAbsolutePath();
        }

        Log.d("cocos2d-x", "getSDCardPath() sdCardPath " + sdCardPath);
        return sdCardPath;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    public static void refreshDCIM(final String path) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _insertImageToSystem(DeviceInfo.mContext, path);
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scannerIntent.setData(Uri.parse("file://" + path));
                mActivity.sendBroadcast(scannerIntent);
            }
        });
    }

    /**
     * Returns "" if insertImage throws; otherwise returns whatever insertImage gives, which can be
     * null. Title and description are fixed.
     */
    public static String _insertImageToSystem(Context context, String imagePath) {
        String url = "";
        try {
            url = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, "screen", "desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Must be called before any other method in this class; it fills the three shared static
     * fields.
     */
    public static void init(Activity activity) {
        mActivity = activity;
        mContext = mActivity.getBaseContext();
        mConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Despite the name, returns the string form of the DeviceUuidProvider UUID with every hyphen
     * removed, not a telephony identifier.
     */
    public static String getIMEI() {
        DeviceUuidProvider provider = new DeviceUuidProvider(mContext);
        String uuid = provider.getDeviceUuid().toString();
        uuid = uuid.replace("-", "");
        Log.i(TAG, "lua uuid is:" + uuid);
        return uuid;
    }

    /**
     * Linear scan of all installed packages for an exact package-name match. Returns false if the
     * list is null or no entry matches.
     */
    public static boolean isAppInstalled(String uri) {
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals(uri)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * Returns 1 when Wi-Fi is connected, 2 when only mobile data is connected, and 0 otherwise.
     * Wi-Fi is tested first, so the Wi-Fi check inside isInternetConnectionAvailable cannot be
     * what produces 2.
     */
    public static int getInternetConnectionStatus() {

        if (isLocalWiFiAvailable()) {
            return 1;
        }
        if (isInternetConnectionAvailable()) {
            return 2;
        }
        return 0;
    }

    public static boolean isInternetConnectionAvailable() {
        if (mConnManager == null) {
            return false;
        }
        if (isLocalWiFiAvailable()) {
            return true;
        }
        try {
            // Devices without a mobile interface can return null here; the resulting exception is
            // caught and yields false.
            NetworkInfo networkInfo = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return NetworkInfo.State.CONNECTED == networkInfo.getState();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLocalWiFiAvailable() {
        if (mConnManager == null) {
            return false;
        }
        NetworkInfo networkInfo = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Null when the device has no Wi-Fi interface, which counts as not connected.
        return networkInfo != null && NetworkInfo.State.CONNECTED == networkInfo.getState();
    }

    /**
     * Falls back to "0.0.0" if the app's own package cannot be found.
     */
    public static String getPackageVersion() {
        PackageManager pm = mActivity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0.0.0";
        }
    }

    public static String getPackageName() {
        return mActivity.getPackageName();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMacAddress() {
        String defaultAddress = null;
        WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // wifiInfo is read before the on/off toggle below, so the toggle does not change the
        // returned value. The result is null when there is no Wi-Fi manager or no connection info.
        WifiInfo wifiInfo = wifiMan == null ? null : wifiMan.getConnectionInfo();

        // When Wi-Fi is off, switch it on and straight back off again
        if (wifiMan != null && !wifiMan.isWifiEnabled()) {
            wifiMan.setWifiEnabled(true);
            wifiMan.setWifiEnabled(false);
        }
        if (wifiInfo != null) {
            return wifiInfo.getMacAddress();
        } else {
            return defaultAddress;
        }
    }

    public static boolean isNotchScreen() {
        return NotchScreenUtils.hasNotchScreen();
    }

    /**
     * A null Intent, such as one from a cancelled scan, sends nothing to Lua. Otherwise Lua
     * receives {"content": <codedContent extra>}, even if putting that value threw, in which case
     * it gets an empty object.
     */
    public static void onScanResult(Intent data) {
        if (data != null) {
            JsonObject jsonObject = new JsonObject();
            try {
                jsonObject.put("content", data.getStringExtra("codedContent"));
            } catch (JsonException e) {
                e.printStackTrace();
            }
            LuaBridge.callLua(luaScanCallbackFunctionId, jsonObject.toString());
        }
    }

    /**
     * Both methods delegate to WalleHelper unchanged.
     */
    public static String getExtraInfo(String key, String defaultVal) {
        return WalleHelper.getExtraInfo(key, defaultVal);
    }

    public static String getWalleChannel() {
        return WalleHelper.getWalleChannel();
    }

    public static String getAndroidId() {
        return android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Registering a null receiver for the sticky battery broadcast returns the last battery Intent
     * without subscribing. Percent is level*100/scale with integer division: level 150 and scale
     * 200 give 15000/200 = 75. A missing level extra gives 0.
     */
    public static int getBattery() {
        Intent batteryInfoIntent = mContext.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return level * 100 / scale;
    }

    /**
     * Returns the entry names directly under the asset path, joined by commas (for example
     * "a.png,b.png"), or "" if the listing throws IOException.
     */
    public static String getAssetPaths(String path) {
        try {
            return TextUtils.join(",", mContext.getAssets().list(path));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

}
