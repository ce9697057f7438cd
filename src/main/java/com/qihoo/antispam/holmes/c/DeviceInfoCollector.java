/*
 * Builds one JSON object of device attributes, writing each attribute only when the JSON in
 * HolmesConfig.fieldsConfig switches it on. collectDeviceInfo runs the collectors in a fixed order
 * on a single shared JsonObject. Each collector asks getEnabledFields for the names enabled under
 * its own section, then fetches and writes only those; names without a matching case are ignored.
 * Most collectors swallow JsonException themselves, while other errors reach collectDeviceInfo,
 * which skips the remaining steps and returns whatever was gathered. The battery step only
 * registers a receiver, handing it the same object and name list.
 */
package com.qihoo.antispam.holmes.c;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qihoo.antispam.appinfo.AppInfoManager;
import com.qihoo.antispam.utils.DeviceIds;
import com.qihoo.antispam.utils.Hasher;
import com.qihoo.antispam.utils.Logger;
import com.qihoo.antispam.utils.PackageUtils;
import com.qihoo.antispam.utils.SettingsUtils;
import com.qihoo.antispam.utils.SystemPropertyUtils;
import com.qihoo.antispam.utils.TelephonyUtils;
import com.qihoo.antispam.holmes.config.HolmesConfig;
import com.qihoo.antispam.holmes.collector.oaid.OaidFetcher;
import com.qihoo.antispam.holmes.receiver.BatteryReceiver;

import app.json.JsonArray;
import app.json.JsonException;
import app.json.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeviceInfoCollector {
    /**
     * All collectors write into the one object o, so a key set by an earlier step stays even if a
     * later step fails. The single try around the whole sequence means that an error escaping,
     * say, collectCpuInfo leaves the display, settings, property and signature data unwritten, but
     * o is still returned.
     */
    public static JsonObject collectDeviceInfo(Context context) {
        JsonObject o = new JsonObject();
        try {
            collectTelephonyInfo(context, o);
            registerBatteryReceiver(context,o);
            collectBuildInfo(o);
            collectCpuInfo(o);
            collectCpuTopology(o);
            collectDisplayInfo(context, o);
            collectGlobalSettingsInfo(context,o);
            collectSystemProperties(o);
            collectSignatureInfo(context, o);
            collectSettingsInfo(context, o);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        Logger.log(null, "%s", "collectDeviceInfo out");
        return o;
    }

    public static void collectCpuTopology(JsonObject jsonObject) {
        // Section "filescpu", entry whose "path" equals the sysfs CPU directory; only the name
        // nq33 is acted on here.
        List<String> enabled = getEnabledFields("filescpu", "path", "/sys/devices/system/cpu/");
        if (enabled.size() <= 0) return;

        try {
            // Names are handled in the order the config lists them; a name listed twice is fetched
            // and written again under the same key.
            for (String f : enabled) {
                switch (f) {
                    case "nq33":
                        jsonObject.put(f, DeviceIds.getCpuTopology());
                        break;
                }
            }
        } catch (JsonException ignore) {
        }
    }

    public static void collectSystemProperties(JsonObject jsonObject) {
        // The "commands" entry for getprop holds three property checks.
        List<String> enabled = getEnabledFields("commands", "command", "getprop");
        if (enabled.size() <= 0) return;
        try {
            for (String p : enabled) {
                switch (p) {
                    case "nq39":
                        // Reads the property as a boolean; when it is absent the default false is
                        // stored.
                        jsonObject.put("nq39", SystemPropertyUtils.getBoolean("keyguard.no_require_sim", false));
                        break;
                    case "nq40":
                        // With default 0, a missing or non-numeric-default ro.secure gives false;
                        // only an exact 1 gives true. The same rule applies to ro.adb.secure
                        // below.
                        jsonObject.put("nq40", SystemPropertyUtils.getInt("ro.secure", 0) == 1);
                        break;
                    case "nq41":
                        jsonObject.put("nq41", SystemPropertyUtils.getInt("ro.adb.secure", 0) == 1);
                        break;
                }
            }
        } catch (JsonException ignore) {

        }
    }

    public static void collectBuildInfo(JsonObject jsonObject) {
        // Every value in this method is a static android.os.Build field, so nothing here depends
        // on the context.
        List<String> enabled = getEnabledFields("class_field", "class", "Build");
        if (enabled.size() <= 0) return;
        try {
            for (String f : enabled) {
                switch (f) {
                    case "nq17":
                        jsonObject.put(f, android.os.Build.ID);
                        break;
                    case "nq18":
                        jsonObject.put(f, android.os.Build.DISPLAY);
                        break;
                    case "nq19":
                        jsonObject.put(f, android.os.Build.PRODUCT);
                        break;
                    case "nq20":
                        jsonObject.put(f, android.os.Build.DEVICE);
                        break;
                    case "nq25":
                        jsonObject.put(f, android.os.Build.TYPE);
                        break;
                    case "nq26":
                        jsonObject.put(f, android.os.Build.TAGS);
                        break;
                    case "nq27":
                        jsonObject.put(f, android.os.Build.HOST);
                        break;
                    case "nq28":
                        jsonObject.put(f, android.os.Build.VERSION.CODENAME);
                        break;
                    case "nq29":
                        jsonObject.put(f, android.os.Build.VERSION.INCREMENTAL);
                        break;
                    case "nq30":
                        // SUPPORTED_ABIS only exists from API 21, so on older devices nq30 is left
                        // out instead of touching the field.
                        if (Build.VERSION.SDK_INT >= 21) {
                            jsonObject.put(f, Build.SUPPORTED_ABIS[0]);
                        }
                        break;
                    case "nq31":
                        // 仅支持一种 ABI 的设备没有第二项
                        if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS.length > 1) {
                            jsonObject.put(f, Build.SUPPORTED_ABIS[1]);
                        }
                        break;
                }
            }
        } catch (JsonException ignore) {
        }
    }

    public static void collectDisplayInfo(Context context, JsonObject jsonObject) {
        // Reads the display metrics of the context's resources once, then copies the enabled float
        // or int fields as they are.
        List<String> enabled = getEnabledFields("class_field", "class", "DisplayMetrics");
        if (enabled.size() <= 0) return;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        try {
            for (String f : enabled) {
                switch (f) {
                    case "nq6":
                        jsonObject.put(f, metrics.density);
                        break;
                    case "nq7":
                        jsonObject.put(f, metrics.densityDpi);
                        break;
                    case "nq8":
                        jsonObject.put(f, metrics.xdpi);
                        break;
                    case "nq9":
                        jsonObject.put(f, metrics.ydpi);
                        break;
                    case "nq11":
                        jsonObject.put(f, metrics.scaledDensity);
                        break;
                }
            }
        } catch (JsonException ignore) {
        }
    }

    public static void collectTelephonyInfo(Context context, JsonObject jsonObject) {
        // The TelephonyManager entry covers more than phone data: it also holds the device ids,
        // the hashed id combinations and the app-info values.
        List<String> enabled = getEnabledFields("class_field", "class", "TelephonyManager");
        // Logs the enabled list before the empty check, so an empty configuration still shows up
        // as "[]".
        Logger.log(null, "collectTelephonyInfo attrs=%s", enabled.toString());
        if (enabled.size() <= 0) return;
        try {
            for (String f : enabled) {
                switch (f) {
                    case "nq2":
                        jsonObject.put(f, TelephonyUtils.getNq2(context));
                        break;
                    case "nq3":
                        jsonObject.put(f, TelephonyUtils.getNq3(context));
                        break;
                    case "nq4":
                        jsonObject.put(f, TelephonyUtils.getNq4(context));
                        break;
                    case "nq5":
                        jsonObject.put(f, TelephonyUtils.getNq5(context));
                        break;
                    case "nq22":
                        jsonObject.put(f, TelephonyUtils.getNq22(context));
                        break;
                    case "aid":
                        // The Android id is stored as returned, while sid and mid below go through
                        // Hasher.hash first.
                        jsonObject.put("aid", DeviceIds.getAndroidId(context));
                        break;
                    case "sid":
                        jsonObject.put("sid", Hasher.hash(DeviceIds.getDeviceId(context)));
                        break;
                    case "mid":
                        jsonObject.put("mid", Hasher.hash(DeviceIds.getMid()));
                        break;
                    case "$m2": {
                        // Fetches the two ids once, outside the loop, so every MAC is combined
                        // with the same values.
                        final String androidId = DeviceIds.getAndroidId(context);
                        final String deviceId = DeviceIds.getDeviceId(context);
                        final List<String> macs = SettingsUtils.getMacList(context);
                        final JsonArray array = new JsonArray();
                        // Produces one hash per MAC, in list order. For example, two MACs m1 and
                        // m2 give [hash(m1+aid+did), hash(m2+aid+did)], and an empty MAC list
                        // gives an empty array.
                        for (final String mac : macs) {
                            array.put(Hasher.hash(mac + androidId + deviceId));
                        }
                        jsonObject.put(f, array);
                    }
                    break;
                    case "nq49":
                        String m_oaid = "";
                        Logger.log(null, "%s", "oadi nq49");
                        // On API 23 and below no fetch is tried and nq49 is written as the empty
                        // default.
                        if (Build.VERSION.SDK_INT <= 23) {
                            jsonObject.put("nq49", m_oaid);
                        } else {
                            OaidFetcher oaidFetcher = new OaidFetcher(context);
                            try {
                                // Asks the fetcher with a limit of 6 seconds. Any Throwable is
                                // logged and leaves m_oaid empty, so nq49 is written on both
                                // branches, as the value or as "".
                                m_oaid = oaidFetcher.getOaid(6, TimeUnit.SECONDS);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                Log.e("holmes", "oaid 获取失败!");
                            }
                            Logger.log(null, "m_oaid =%s", m_oaid);
                            if (!TextUtils.isEmpty(m_oaid)) {
                                jsonObject.put("nq49", m_oaid);
                            } else {
                                jsonObject.put("nq49", "");
                            }
                        }
                        break;
                    case "nq50": {
                        // Copies the package names one by one into a JsonArray, keeping their
                        // order.
                        final List<String> packageList = AppInfoManager.getInstance(context).getPackageInfo().getPackageList();
                        final JsonArray array = new JsonArray();
                        for (int i = 0; i < packageList.size(); i++) {
                            array.put(packageList.get(i));
                        }
                        jsonObject.put("nq50", array);
                    }
                    break;
                    case "nq51":
                        jsonObject.put("nq51", AppInfoManager.getInstance(context).getAppStats().getLatest().getValue());
                        break;
                    case "nq52":
                        jsonObject.put("nq52", AppInfoManager.getInstance(context).getAppState().getStateValue());
                        break;
                    case "nq55":
                        jsonObject.put("nq55", AppInfoManager.getInstance(context).getSummary());
                        break;
                }
            }
        } catch (JsonException ignore) {
        }

    }

    public static void collectSettingsInfo(Context context, JsonObject jsonObject) {
        List<String> enabled = getEnabledFields("class_field", "class", "Settings.System.getString");
        if (enabled.size() <= 0) return;
        try {
            for (String f : enabled) {
                switch (f) {
                    case "nq23":
                        // Auto-rotate and accessibility are stored as booleans (setting equals 1),
                        // while the screen-off timeout and the lock_pattern_autolock value are
                        // stored as the raw ints.
                        jsonObject.put("nq23", SettingsUtils.getInt(context, Settings.System.ACCELEROMETER_ROTATION) == 1);
                        break;
                    case "nq10":
                        jsonObject.put("nq10", SettingsUtils.getInt(context, Settings.System.SCREEN_OFF_TIMEOUT));
                        break;
                    case "nq24":
                        jsonObject.put("nq24", SettingsUtils.getInt(context, "lock_pattern_autolock"));
                        break;
                    case "nq47":
                        jsonObject.put("nq47", SettingsUtils.getInt(context, "accessibility_enabled") == 1);
                        break;

                }
            }
        } catch (JsonException ignore) {
        }

    }

    public static void collectSignatureInfo(Context context, JsonObject jsonObject) {
        List<String> enabled = getEnabledFields("class_field", "class", "PackageManager");
        if (enabled.size() <= 0) return;
        try {
            for (String f : enabled) {
                switch (f) {
                    case "nq15":
                        // Signatures of the app's own package. When they are null, nq15 is left
                        // out. Otherwise the whole array is turned into one string by
                        // Arrays.toString and hashed into a single value.
                        Signature[] s = PackageUtils.getSignatures(context, context.getPackageName());
                        if (s != null) {
                            jsonObject.put(f, Hasher.hash(Arrays.toString(s)));
                        }
                        break;
                }
            }
        } catch (JsonException ignore) {

        }

    }

    public static void collectCpuInfo(JsonObject jsonObject) {
        // Same "filescpu" section as collectCpuTopology but the /proc/cpuinfo entry, which acts
        // only on nq32.
        List<String> enabled = getEnabledFields("filescpu", "path", "/proc/cpuinfo");
        if (enabled.size() <= 0) return;
        try {

            for (String f : enabled) {
                switch (f) {
                    case "nq32":
                        jsonObject.put(f, DeviceIds.getCpuInfo());
                        break;

                }
            }
        } catch (JsonException ignore) {

        }
    }

    public static void registerBatteryReceiver(Context context, JsonObject jsonObject) {
        // No battery values are written here. The receiver gets the enabled names and the shared
        // object and fills them in when broadcasts arrive. Because ACTION_BATTERY_CHANGED is
        // sticky, the last battery broadcast is also delivered on registration.
        List<String> enabled = getEnabledFields("class_field", "class", "BatteryManager");
        if (enabled.size() <= 0) return;
        BatteryReceiver receiver = new BatteryReceiver(enabled, jsonObject);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        context.registerReceiver(receiver, filter);
    }


    public static void collectGlobalSettingsInfo(Context context, JsonObject jsonObject) {
        List<String> enabled = getEnabledFields("commands", "command", "settings list global");
        if (enabled.size() <= 0) return;
        try {
            for (String f : enabled) {
                switch (f) {
                    case "nq36":
                        // Settings.Global was added in API 17, so below that nq36 is omitted.
                        if (Build.VERSION.SDK_INT >= 17) {
                            jsonObject.put("nq36", SettingsUtils.getInt(context, Settings.Global.ADB_ENABLED) == 1);
                        }
                        break;
                    case "nq37":
                        jsonObject.put("nq37", SettingsUtils.getGlobalSettings(context));
                        break;

                }
            }
        } catch (JsonException e) {
            Log.e("holmes", "collectGlobalSettingsInfo JSONException 异常");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("holmes", "collectGlobalSettingsInfo 反射异常 = " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Looks up the enabled names in HolmesConfig.fieldsConfig. The value under key desc is itself
     * a JSON array string. In it, the first object whose attr string equals val supplies a
     * "fields" array of "name:flag" entries. For example, fields ["nq17:1","nq18:0","nq19"] return
     * ["nq17"]. If parsing fails part way, the names collected up to that point are returned.
     */
    public static List<String> getEnabledFields(String desc, String attr, String val) {
        List<String> result = new ArrayList<>();
        try {
            JsonObject jsonObject = new JsonObject(HolmesConfig.fieldsConfig);

            String checkPoint = jsonObject.optString(desc);
            //遍历检测点
            JsonArray jsonArray = new JsonArray(checkPoint);
            JsonArray fields = null;
            // Only the first matching entry counts; later entries with the same attr value are
            // never read.
            for (int i = 0; i < jsonArray.length(); i++) {
                JsonObject item = jsonArray.getJsonObject(i);
                if (item.optString(attr).equals(val)) {
                    fields = item.optJSONArray("fields");
                    break;
                }
            }
            // An absent entry or an entry without "fields" yields an empty list, and callers treat
            // that as "collect nothing".
            if (fields == null) {
                return result;
            }
            //字段格式为 name:flag，flag 为 1 时启用
            for (int i = 0; i < fields.length(); i++) {
                String f = fields.getString(i);
                String[] segs = f.split(":");
                // An entry without a colon is skipped. Anything after a second colon is ignored,
                // so "nq17:1:x" still counts as enabled.
                if (segs.length > 1 && segs[1].equals("1")) {
                    result.add(segs[0]);
                }
            }
        } catch (JsonException ignore) {


        }
        return result;
    }
}
