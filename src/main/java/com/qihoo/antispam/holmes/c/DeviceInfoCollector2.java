/*
 * Builds an antispam device report by collecting SIM, network, battery, build, locale, display,
 * audio, sensor, package and identifier data into one DataMap, with createAntiheroJsonObject as
 * the entry point that calls the other static helpers in a fixed order. Two helpers block the
 * caller: readAccelerometer waits up to one second for a sensor event, and detectHook waits up to
 * 100 ms for a runnable posted to the main looper. Called on the main thread, detectHook cannot
 * see its runnable run while it waits, so it reports 0. Three helpers keep encrypted values in
 * files under a caller-given directory and compare or reuse them on later runs. Each helper
 * catches and logs its own failures and falls back to a default value.
 */
package com.qihoo.antispam.holmes.c;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.qihoo.antispam.utils.Crypto;
import com.qihoo.antispam.utils.DeviceIds;
import com.qihoo.antispam.utils.FileUtils;
import com.qihoo.antispam.utils.Hasher;
import com.qihoo.antispam.utils.Logger;
import com.qihoo.antispam.utils.PermissionUtils;
import com.qihoo.antispam.utils.SettingsUtils;
import com.qihoo.antispam.utils.TelephonyUtils;
import com.qihoo.antispam.holmes.config.CollectorConfig;
import com.qihoo.antispam.holmes.data.DataMap;
import com.qihoo.sdk.qhdeviceid.QHDevice;

import app.json.JsonArray;
import app.json.JsonObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class DeviceInfoCollector2 {
    /**
     * Relative file name that checkDeviceIdFile appends to its directory argument, with a
     * File.separator between them; the other three names are used the same way by their own
     * helpers.
     */
    public static final String DEVICE_ID_FILE = "" + File.separator + "";
    public static final String EXTRA_FILE = "" + File.separator + "";
    public static final String MODEL_FILE = "" + File.separator + "";
    public static final String UUID_FILE = "" + File.separator + "";

    /**
     * Uppercase hexadecimal digits in value order, so index 10 maps to 'A' and index 15 to 'F'.
     */
    public static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    /**
     * Role 读取重力传感器数据
     */
    public static void readAccelerometer(Context context, final JsonObject json) {
        try {
            // A semaphore with zero permits works as a one-shot signal: the caller blocks until
            // the sensor callback releases it.
            final Semaphore latch = new Semaphore(0);
            final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

            SensorEventListener listener = new SensorEventListener() {
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }

                @Override
                public void onSensorChanged(SensorEvent event) {
                    try {
                        // Unregistering on the first event means only one reading is written, even
                        // at the fastest delivery rate.
                        sensorManager.unregisterListener(this);
                        float ax = event.values[0];
                        float ay = event.values[1];
                        float az = event.values[2];
                        // Writes the x, y and z components of the first gravity event into the
                        // caller's object.
                        json.put("", ax);
                        json.put("", ay);
                        json.put("", az);
                        latch.release();
                    } catch (Throwable t) {
                        Logger.d(t, t.toString());
                    }
                }
            };
            // Registers for the gravity sensor type, not the accelerometer, despite the method
            // name.
            sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_FASTEST);
            // The result of tryAcquire is ignored, so after a one-second timeout the method
            // returns without adding any axis values.
            latch.tryAcquire(1L, TimeUnit.SECONDS);
            // Unregistering again covers the timeout path, where the callback never ran and so
            // never removed itself.
            sensorManager.unregisterListener(listener);
        } catch (Throwable t) {
            Logger.d(t, t.toString());
        }

    }

    /**
     * Role 钩子检测
     */
    public static int detectHook() {
        // Shared between the posted runnable and the waiting caller; it holds one "1" per matching
        // stack frame.
        final StringBuilder sb = new StringBuilder();
        try {
            final Semaphore latch = new Semaphore(0);
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Throwing and catching at once captures the main thread's current stack
                        // frames for inspection.
                        throw new Exception("test");
                    } catch (Exception ex) {
                        StackTraceElement[] elements = ex.getStackTrace();
                        int len = elements.length;

                        // Each frame is tested against one class name paired with either of two
                        // method names, and every match appends a "1".
                        for (int i = 0; i < len; ++i) {
                            StackTraceElement e = elements[i];
                            String className = new String(Base64.decode("", 2));
                            String methodName = new String(Base64.decode("", 2));
                            String methodName2 = new String(Base64.decode("", 2));
                            if (e.getClassName().equals(className) && e.getMethodName().equals(methodName)) {
                                // Matches accumulate as digits: two matching frames give "11",
                                // which the return line parses as 11.
                                sb.append("1");
                            }

                            if (e.getClassName().equals(className) && e.getMethodName().equals(methodName2)) {
                                sb.append("1");
                            }

                        }

                        latch.release();
                    }
                }
            });
            // Waits at most 100 ms; if the runnable has not run by then, the buffer is still empty
            // at the next check.
            latch.tryAcquire(100L, TimeUnit.MILLISECONDS);
            // An empty buffer, meaning no match or no run within the wait, is reported as 0.
            if (sb.length() == 0) {
                sb.append("0");
            }
        } catch (Throwable t) {
            Logger.d(t, t.toString());
        }

        return Integer.valueOf(sb.toString());
    }

    /**
     * 0 首次写入，1 与文件一致，2 不一致，-1 无存储权限，-2 无法获取设备号或出错
     */
    public static int checkDeviceIdFile(Context context, String directory, boolean letterDriver) {
        // Starts at -2, so an exception thrown before a comparison result is assigned makes the
        // catch block return -2.
        int result = -2;
        try {
            // Without READ_PHONE_STATE the current device id cannot be read, so the method reports
            // -2 without touching the file.
            if (PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                String newDeviceId = DeviceIds.getDeviceId(context);
                if (TextUtils.isEmpty(newDeviceId)) {
                    result = -2;
                    return result;
                }

                // Storage write permission is required only when letterDriver is true;
                // createAntiheroJsonObject passes false.
                if (letterDriver && !PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    result = -1;
                    return result;
                }

                String path = directory + File.separator + DEVICE_ID_FILE;
                String oldFileContent = FileUtils.readFile(path);
                String oldDeviceId;
                // First run: the file is missing or empty, so the current id is stored encrypted
                // and 0 is returned without comparing.
                if (TextUtils.isEmpty(oldFileContent)) {
                    oldFileContent = Crypto.encrypt(newDeviceId, "");
                    FileUtils.writeFile(path, oldFileContent);
                    return 0;
                }

                // Later runs decrypt the stored id and compare it with the current one: 1 when
                // equal, 2 when it changed.
                oldDeviceId = Crypto.decrypt(oldFileContent, "");
                if (oldDeviceId.equals(newDeviceId)) {
                    result = 1;
                } else {
                    result = 2;
                }

                return result;
            } else {
                result = -2;
                return result;
            }
        } catch (Throwable t) {
            Logger.d(t, t.toString());
            return result;
        }
    }

    /**
     * Returns "0" only if an exception escapes getSystemProperty; a failed lookup inside that
     * method yields null instead, because it catches its own exceptions.
     */
    public static String getDebuggable() {
        try {
            return getSystemProperty("ro.debuggable");
        } catch (Throwable t) {
            Logger.d(t, t.toString());
            return "0";
        }
    }

    /**
     * Reads a system property by reflection through android.os.SystemProperties.get(String),
     * returning null when the class or method cannot be reached or invoked.
     */
    public static String getSystemProperty(String key) {
        String value = null;

        try {
            Class c = Context.class.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = c.getMethod("get", String.class);
            method.setAccessible(true);
            // get is static, so the receiver passed to invoke is ignored.
            value = (String) method.invoke(c, key);
        } catch (Exception e) {
            Logger.d(e, e.toString());
        }

        return value;
    }

    /**
     * Returns either the Integer -1, on missing permission or failure, or the UUID string, so
     * callers receive an Object of varying type.
     */
    public static Object getOrCreateUuid(Context context, String pathDirectory, boolean letterDriver) {
        try {
            if (letterDriver && !PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                return -1;
            }

            String path = pathDirectory + File.separator + UUID_FILE;
            String uuid = FileUtils.readFile(path);
            // An empty or missing file creates a random UUID and stores it encrypted; the new
            // value is returned unencrypted.
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                FileUtils.writeFile(path, Crypto.encrypt(uuid, ""));
            } else {
                // An existing file is decrypted, so the same UUID is returned on each later run as
                // long as the file survives.
                uuid = Crypto.decrypt(uuid, "");
            }

            return uuid;
        } catch (Exception e) {
            Logger.d(e, e.toString());
            return -1;
        }
    }

    /**
     * Adds the maximum and current volume for the voice call, system, ring, music and alarm
     * streams, and returns the same DataMap it was given.
     */
    public static JsonObject collectAudioVolumes(Context c, DataMap result) {
        try {
            AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
            int maxVolumeCall = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            int curVolumeCall = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            result.put("", maxVolumeCall);
            result.put("", curVolumeCall);
            int maxVolumeSystem = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            int curVolumeSystem = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
            result.put("", maxVolumeSystem);
            result.put("", curVolumeSystem);
            int maxVolumeRing = am.getStreamMaxVolume(AudioManager.STREAM_RING);
            int curVolumeRing = am.getStreamVolume(AudioManager.STREAM_RING);
            result.put("", maxVolumeRing);
            result.put("", curVolumeRing);
            int maxVolumeMusic = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int curVolumeMusic = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            result.put("", maxVolumeMusic);
            result.put("", curVolumeMusic);
            int maxVolumeAlarm = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            int curVolumeAlarm = am.getStreamVolume(AudioManager.STREAM_ALARM);
            result.put("", maxVolumeAlarm);
            result.put("", curVolumeAlarm);
        } catch (Exception e) {
            // A failure part way through leaves the pairs already added in the map.
            Logger.d(e, e.toString());
        }

        return result;
    }

    /**
     * 0 首次写入，1 与文件一致，2 不一致，-1 无存储权限，-2 出错
     */
    public static int checkModelFile(Context context, String directory, boolean letterDriver) {
        // Stays 0 on the first-write path, becomes -1 when the permission check fails, and -2 on
        // an exception.
        int result = 0;

        try {
            if (!letterDriver || PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String path = directory + File.separator + MODEL_FILE;
                String modelFromFile = FileUtils.readFile(path);
                // The model key joins brand and model with an underscore, so brand "abc" and model
                // "X1" give "abc_X1".
                String newModelStr = android.os.Build.BRAND + "_" + android.os.Build.MODEL;
                // First run stores the encrypted key and returns 0; later runs return 1 when the
                // decrypted key matches and 2 when it differs.
                if (TextUtils.isEmpty(modelFromFile)) {
                    modelFromFile = Crypto.encrypt(newModelStr, "");
                    FileUtils.writeFile(path, modelFromFile);
                    return 0;
                }

                String decryptModelFromFile = Crypto.decrypt(modelFromFile, "");
                if (decryptModelFromFile.equals(newModelStr)) {
                    result = 1;
                } else {
                    result = 2;
                }

                return result;
            }

            result = -1;
        } catch (Exception e) {
            Logger.d(e, e.toString());
            result = -2;
        }

        return result;
    }


    /**
     * Fills one DataMap step by step and returns it even when a step fails: each inner block
     * catches its own errors, and the outer catch keeps whatever was added before the failure.
     */
    public static JsonObject createAntiheroJsonObject(Context context, CollectorConfig config) {
        final DataMap toReport = new DataMap();

        try {
            // Defaults that are reported when the telephony lookups fail: SIM state 0, with the
            // operator and IMSI left empty.
            int simState = 0;
            String simOperator = "";
            String simImsi = "";

            int plugType = 0;
            int networkType;
            boolean charging;
            String fingerprint;
            int debugToolCnt;
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    simState = tm.getSimState();
                    simOperator = tm.getSimOperator();
                }
            } catch (SecurityException e) {
                Logger.d(e, e.toString());
            } catch (Exception e) {
                Logger.d(e, e.toString());
            }

            try {
                simImsi = DeviceIds.getImsi(context);
            } catch (Exception e) {
                Logger.d(e, e.toString());
            }

            networkType = TelephonyUtils.getNetworkType(context);
            // Boot time is wall-clock time minus time since boot; for example, 1,000,000 ms now
            // and 400,000 ms since boot give 600,000.
            long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            fingerprint = Build.FINGERPRINT;
            debugToolCnt = DeviceIds.getDebugToolCount(context);
            int batteryScale = -1;
            charging = false;
            boolean usbCharged = false;
            boolean acCharged = false;
            int batteryLevel = -1;

            try {
                // Registering a null receiver for the battery action returns the last sticky
                // battery intent without leaving a receiver registered.
                Intent batteryChanged = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                int status = batteryChanged.getIntExtra("status", -1);

                // A full battery counts as charging as well as an actively charging one.
                charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                if (charging) {
                    // The raw plug type is reduced to 1 for USB and 2 for AC; any other source, or
                    // not charging, becomes 0.
                    plugType = batteryChanged.getIntExtra("plugged", -1);
                    usbCharged = plugType == BatteryManager.BATTERY_PLUGGED_USB;
                    acCharged = plugType == BatteryManager.BATTERY_PLUGGED_AC;
                    if (usbCharged) {
                        plugType = 1;
                    } else if (acCharged) {
                        plugType = 2;
                    } else {
                        plugType = 0;
                    }
                } else {
                    plugType = 0;
                }

                // Level and scale are reported as "level/scale", such as "57/100", and stay
                // "-1/-1" when no battery intent could be read.
                batteryLevel = batteryChanged.getIntExtra("level", -1);
                batteryScale = batteryChanged.getIntExtra("scale", -1);
            } catch (Throwable t) {
                Logger.d(t, t.toString());
            }

            toReport.put("", simState);
            if (!TextUtils.isEmpty(simOperator)) {
                toReport.put("", simOperator);
            }

            toReport.put("", networkType);
            toReport.put("", bootTime);
            if (!TextUtils.isEmpty(fingerprint)) {
                toReport.put("", fingerprint);
            }

            toReport.put("", debugToolCnt);
            toReport.put("", batteryLevel + "/" + batteryScale);
            toReport.put("", plugType);
            JsonObject hookJson = new JsonObject();
            // Blocks for up to 100 ms while detectHook waits on the main thread.
            int hookResult = detectHook();
            hookJson.put("", hookResult);
            toReport.put("", hookJson);
            // The IMEI list is read again if empty, and once more if the id of type 20 is present
            // while the list is still empty.
            ArrayList<String> imeis = SettingsUtils.getImeiList(context);
            String deviceSerial = DeviceIds.getSerial(context);
            if (imeis.isEmpty()) {
                imeis = SettingsUtils.getImeiList(context);
            }

            String m1DeviceId = QHDevice.getDeviceId(context, 20);
            if (!TextUtils.isEmpty(m1DeviceId) && imeis.isEmpty()) {
                Log.d("holmes", "getIMEIAndMEID_m1 = 2");
                imeis = SettingsUtils.getImeiList(context);
            }

            // hasDeviceId is set on the shared config only when both the IMEI list and the id of
            // type 20 are non-empty.
            if (imeis != null && !imeis.isEmpty() && !TextUtils.isEmpty(m1DeviceId)) {
                config.hasDeviceId = true;
            } else {
                config.hasDeviceId = false;
            }
            JsonArray imeiArray = new JsonArray();
            if (imeis != null && !imeis.isEmpty()) {
                try {
                    for (String imei : imeis) {
                        // Skips all-zero IMEIs of length 1, 14 and 15; each other IMEI is added
                        // hashed.
                        if (!imei.equals("0") && !imei.equals("00000000000000") && !imei.equals("000000000000000")) {
                            imeiArray.put(Hasher.hash(imei));
                            Logger.log(null, "", imei);
                        }
                    }

                    // Both branches report the serial the same way: hashed when present, otherwise
                    // an empty string.
                    if (!TextUtils.isEmpty(deviceSerial)) {
                        toReport.put("", Hasher.hash(deviceSerial));
                    } else {
                        toReport.put("", "");
                    }

                    if (TextUtils.isEmpty(m1DeviceId)) {
                        Logger.log(null, "", "");
                    } else {
                        Logger.log(null, "", m1DeviceId);
                        // The id of type 20 is appended unhashed after any hashed IMEIs.
                        imeiArray.put(m1DeviceId);
                    }

                    toReport.put("", imeiArray);
                } catch (Throwable t) {
                    Logger.d(t, t.toString());
                }
            } else {
                // With no IMEIs, the array holds at most the id of type 20.
                Logger.log(null, "", "");
                if (!TextUtils.isEmpty(deviceSerial)) {
                    toReport.put("", Hasher.hash(deviceSerial));
                } else {
                    toReport.put("", "");
                }

                if (TextUtils.isEmpty(m1DeviceId)) {
                    Logger.log(null, "", "");
                } else {
                    Logger.log(null, "", m1DeviceId);
                    imeiArray.put(m1DeviceId);
                }

                toReport.put("", imeiArray);
            }
            try {
                // Builds a second array keyed on serial and IMSI: each IMEI is hashed together
                // with serial and IMSI, or, when there are no IMEIs, a single hash of serial plus
                // IMSI is used.
                String deviceId = QHDevice.getDeviceId(context, QHDevice.DataType.M2);
                ArrayList<String> imeiList = SettingsUtils.getImeiList(context);
                JsonArray abJsonArray = null;
                if(null != imeiList && !imeiList.isEmpty()){
                    abJsonArray = new JsonArray(imeiList);
                }
                if(abJsonArray == null){
                    Logger.d(null, "abJsonArray m2: " + abJsonArray);
                }
                String serialNo = DeviceIds.getSerial(context);
                String imsi = DeviceIds.getImsi(context);
                JsonArray phoImeiArray = new JsonArray();
                if(abJsonArray == null || abJsonArray.length() <= 0){
                    phoImeiArray.put(Hasher.hash(serialNo + imsi));
                }else {
                    for(int i=0;i<abJsonArray.length();i++){
                        phoImeiArray.put(Hasher.hash(abJsonArray.getString(i)+serialNo+imsi));
                    }
                }
                if (TextUtils.isEmpty(deviceId)) {
                    Log.e("holmes", "");
                } else {
                    Logger.log(null, "", deviceId);
                    // The M2 id is appended unhashed after the hashed entries.
                    phoImeiArray.put(deviceId);
                }
                toReport.put("", phoImeiArray);
            }catch (Throwable e){
                Logger.d(e,e.toString());
            }

            toReport.put("", android.os.Build.MODEL);
            toReport.put("", android.os.Build.BOARD);
            toReport.put("", android.os.Build.BRAND);
            toReport.put("", android.os.Build.MANUFACTURER);
            toReport.put("", Locale.getDefault().getLanguage());
            toReport.put("", Locale.getDefault().getCountry());
            toReport.put("", android.os.Build.VERSION.SDK_INT);

            String debuggable = getDebuggable();
            toReport.put("", debuggable);
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(metrics);
                // Width and height are joined with no separator, so 1080 by 2340 gives "10802340".
                String phoneScale = metrics.widthPixels + "" + metrics.heightPixels;
                toReport.put("", phoneScale);
            } catch (Throwable t) {
                Logger.d(t, t.toString());
            }

            try {
                // Reads the serial again and stores its hash only when it is non-empty; unlike the
                // earlier step, no empty value is written.
                deviceSerial = DeviceIds.getSerial(context);
                if (!TextUtils.isEmpty(deviceSerial)) {
                    toReport.put("", Hasher.hash(deviceSerial));
                }
            } catch (Throwable t) {
                Logger.d(t, null);
            }

            if (!TextUtils.isEmpty(simImsi)) {
                toReport.put("", Hasher.hash(simImsi));
            }

            toReport.put("", 1);
            // The id of type 21 is hashed with the current time below; the same timestamp is also
            // stored under "cc".
            String m2DeviceId = QHDevice.getDeviceId(context, 21);
            Logger.d(null, "" + m2DeviceId);
            // Blocks for up to one second waiting for a gravity reading, which is written straight
            // into this report.
            readAccelerometer(context, toReport);

            long time = System.currentTimeMillis();
            toReport.put("", Hasher.hash(m2DeviceId + time));
            toReport.put("cc", time);
            toReport.put("", SettingsUtils.getContextInfo(context));
            // Volume pairs are written straight into this report; the returned map is the same
            // object, so it is not used.
            collectAudioVolumes(context, toReport);
            toReport.put("dd", SettingsUtils.getStaticInfo());
            toReport.put("", SettingsUtils.isFlagged(context) ? 1 : 0);
            // The three file checks use an sdk folder under the app's private files directory, and
            // letterDriver is false, so none of them checks storage permission.
            String sdk_files_dir = context.getFilesDir().getPath() + File.separator + "sdk";
            boolean letterDriver = false;
            toReport.put("", checkDeviceIdFile(context, sdk_files_dir, letterDriver));
            toReport.put("", checkModelFile(context, sdk_files_dir, letterDriver));
            toReport.put("", getOrCreateUuid(context, sdk_files_dir, letterDriver));

            try {
                String packages = SettingsUtils.getPackages(context);
                Set<String> set = Hasher.hashPrefixes(packages, 0, 8);
                // The package-derived set is added only when it is non-null and non-empty.
                if (null != set && !set.isEmpty()) {
                    toReport.put("", new JsonArray(set));
                }
            } catch (Throwable t) {
                Logger.d(t, null);
            }

            List<Sensor> sensors = SettingsUtils.getSensorList(context);
            if (null != sensors) {
                JsonArray jsonArray = new JsonArray();
                for (Sensor sensor : sensors) {
                    // Each sensor is listed as "type,vendor", so type 1 with vendor "X" becomes
                    // "1,X".
                    jsonArray.put(sensor.getType() + "," + sensor.getVendor());
                }
                toReport.put("", jsonArray);
            }
        } catch (Throwable t) {
            // An exception here skips all remaining steps, but entries already added are still
            // returned.
            Logger.d(t, null);
        }
        Logger.log(null, "", "createAntiheroJsonObject out");
        return toReport;
    }
}
