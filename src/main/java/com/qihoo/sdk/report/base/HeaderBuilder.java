/*
 * Builds and caches the common JSON header attached to reports, one per scene string; several
 * methods use CommonUtils.getAppKey as that scene. createHeader assembles a fresh header from
 * device, configuration and session data, with many fields gated by numbered ControlFlag switches
 * and extension fields nested under "ext". getOrCreateHeader caches that header on first use. On
 * every call it also tops up missing device ids, time info, A/B test info and the user id before
 * returning a copy. Other methods edit the cached header in place or rebuild it, and every method
 * that reads or writes headerCache directly is static synchronized, so they serialize on the class
 * lock.
 */
package com.qihoo.sdk.report.base;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.json.JsonObject;
import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.config.ControlFlag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public final class HeaderBuilder {

    /**
     * Maps a scene string to its cached header; entries are added by getOrCreateHeader and
     * replaced by refreshHeader, and no method in this class removes them. The plain HashMap is
     * not thread-safe, so touch it only from the synchronized methods here.
     */
    public static HashMap headerCache = new HashMap();

    /**
     * Overwrites a top-level field of a header that is already cached; an uncached scene is
     * ignored rather than created. For "tag" and "u" the value is replaced by null when control
     * flag 8 or 6 respectively is off, so a disabled field cannot be written back through this
     * method. Any exception, including one from a null key, is logged and swallowed.
     */
    public static synchronized void updateHeaderField(Context context, String scene, String key, Object value) {
        try {
            if (!headerCache.containsKey(scene)) return;
            boolean isTag = key.equals("tag");
            boolean isUid = key.equals("u");
            if (isTag || isUid) {
                ControlFlag config = ConfigHelper.getControlFlag(context);
                if (isTag && !config.isEnabled(8) || (isUid && !config.isEnabled(6))) {
                    value = null;
                }
            }
            JsonUtil.putValue((JsonObject) headerCache.get(scene), key, value);
        } catch (Throwable e) {
            CommonUtils.logException("Header", "", e);
        }

    }

    /**
     * 公共Header构建
     */
    public static JsonObject createHeader(Context context, String scene) {
        // A null context gives an empty header rather than null, so callers can always put into
        // the result. The header built here is not stored in headerCache; only fillTags writes
        // into whatever header is already cached for the app key.
        JsonObject header = new JsonObject();
        if (context == null) {
            CommonUtils.logError("Header", "createHeader时context对象为空");
            return header;
        }
        Context processContext = context;
        try {
            // ConfigHelper is initialised before any configuration is read. If anything below
            // throws part-way, the fields added so far are kept and the partial header is
            // returned.
            ConfigHelper.init(context);
            processContext = ConfigHelper.resolveContext(context);
            TelephonyManager tm = (TelephonyManager) processContext.getSystemService(Context.TELEPHONY_SERVICE);
            WindowManager wm = (WindowManager) processContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            ControlFlag config = ConfigHelper.getControlFlag(processContext);
            String imei = CommonUtils.getImei(processContext);
            String simOperator;
            // A missing TelephonyManager gives null and an exception from getSimOperator gives an
            // empty string; either way the value is used only when flag 1 adds the operator name.
            try {
                simOperator = tm == null ? null : tm.getSimOperator();
            } catch (Throwable e) {
                simOperator = "";
            }
            // Each isEnabled(n) test gates one field: with the flag off the key is absent from the
            // header, not present with an empty value.
            if (config.isEnabled(0)) {
                JsonUtil.putValue(header, "mo", android.os.Build.MODEL);
            }
            JsonUtil.putValue(header, "vc", CommonUtils.getVersionCode(processContext));
            JsonUtil.putValue(header, "sv", "2.16.7_1aaf24f5");
            header.put("ti", CommonUtils.getTimeInfo());
            header.put("os", "android");
            // Written as width x height of the default display, e.g. 1080 by 2340 pixels gives
            // "1080x2340".
            header.put("sc", dm.widthPixels + "x" + dm.heightPixels);
            header.put("ov", CommonUtils.getOsVersion());
            // In safe mode "im", "m1" and the ext "sid" are all skipped; getOrCreateHeader applies
            // the same test before filling "m1" and "sid" later. "im" additionally needs flag 9.
            if (!QHConfig.isSafeModel(processContext)) {
                if (config.isEnabled(9)) {
                    header.put("im", imei);
                }
                header.put("m1", QHDevice.getDeviceId(processContext, 20));
                String serial = QHDevice.getDeviceId(processContext, 2);
                if (!TextUtils.isEmpty(serial)) {
                    JsonUtil.putExtValue(header, "sid", serial);
                }
            }
            header.put("m2", CommonUtils.getSecondaryId(processContext));
            JsonUtil.putExtValue(header, "aaid", CommonUtils.getAaid(processContext));
            if (config.isEnabled(13)) {
                header.put("cp", CommonUtils.getCpuInfo());
            }

            // "sn" always starts as the int 0 in a freshly built header.
            header.put("sn", (int) 0);
            // Both session counters are read from the same "QH_SDK_sessionID" store, as total and
            // today's values.
            header.put("ls", SessionStore.getValue(processContext, "QH_SDK_sessionID", "TotalSession"));
            header.put("ts", SessionStore.getValue(processContext, "QH_SDK_sessionID", "TodaySession"));
            if (config.isEnabled(3)) {
                header.put("bo", android.os.Build.BOARD);
            }
            header.put("ct", System.currentTimeMillis());
            if (config.isEnabled(1)) {
                header.put("op", CommonUtils.getOperatorName(simOperator));
            }
            if (config.isEnabled(2)) {
                header.put("co", Locale.getDefault().getCountry());
            }
            header.put("n", CommonUtils.getNetworkType(processContext));
            header.put("ne", CommonUtils.getNetworkName(processContext));
            if (config.isEnabled(5)) {
                header.put("mf", android.os.Build.MANUFACTURER);
            }
            if (config.isEnabled(4)) {
                header.put("br", android.os.Build.BRAND);
            }
            if (config.isEnabled(10)) {
                header.put("la", Locale.getDefault().getLanguage());
            }
            header.put("ch", CommonUtils.getChannel(processContext));
            header.put("pa", processContext.getPackageName());
            header.put("k", scene);
            // The single stored tag goes in at top level, and fillTags adds the ten numbered tags
            // under ext.
            if (config.isEnabled(8)) {
                header.put("tag", ReportCache.getString(processContext, "tag", null));
                fillTags(processContext, header);
            }
            if (config.isEnabled(6)) {
                // This uid comes from ReportCache; getOrCreateHeader later overwrites "u" from
                // PreferenceStore on each call when flag 6 is on.
                header.put("u", ReportCache.getString(processContext, "uid", null));
            }
            // "bid" is added only outside manual mode and with flag 18 on.
            if (!QHConfig.isManualMode(processContext) && config.isEnabled(18)) {
                JsonUtil.putExtValue(header, "bid", CommonUtils.getBid(processContext));
            }
            header.put("vn", ConfigHelper.getVersionName());
            header.put("lv", ConfigHelper.getLibVersion());
            // Location needs both flags 14 and 15 and both coordinates non-null; otherwise neither
            // "lt" nor "lo" is written.
            if (config.isEnabled(14) && config.isEnabled(15)) {
                String latitude = QHConfig.getLatitude();
                String longitude = QHConfig.getLongitude();
                if (latitude != null && longitude != null) {
                    header.put("lt", latitude);
                    header.put("lo", longitude);
                }
            }
            JsonUtil.putExtValue(header, "tz", ConfigHelper.getTimeZoneOffset());
            //附加系统ABTest标记
            JsonUtil.putExtValue(header, "abt", ReportCache.getString(ConfigHelper.getAppContext(), "AbTestCase", null));
            // Like "abt" just above, "ab" is read through the application context rather than
            // processContext; isSameHeader treats a change in either as a different header.
            JsonUtil.putExtValue(header, "ab", ReportCache.getString(ConfigHelper.getAppContext(), "AbTestTag", null));
            JsonUtil.putExtValue(header, "as", CommonUtils.getAsInfo(processContext));
            JsonUtil.putExtValue(header, "cid", "c2d87631381ae1bf8a92e53caa0bded7247ae7bf");
        } catch (Throwable e) {
            // A failure is passed to QHStatAgent.onError only when bit 2 of the report flags is
            // set, and is always logged.
            if (CommonUtils.isFlagSet(ConfigHelper.getReportFlags(), 2)) {
                QHStatAgent.onError(processContext, CommonUtils.getStackTrace(e), "dcsdk");
            }
            CommonUtils.logException("Header", "", e);
        }
        return header;
    }

    /**
     * Returns a copy of the cached header for scene, building and caching it first if absent; null
     * only for a null context or scene. Before copying it mutates the cached entry itself, so the
     * refreshed fields persist for later calls.
     */
    public static synchronized JsonObject getOrCreateHeader(Context context, String scene) {
        if (context == null || scene == null) return null;
        if (!headerCache.containsKey(scene)) {
            JsonObject obj = createHeader(context, scene);
            headerCache.put(scene, obj);
        }

        JsonObject header = (JsonObject) headerCache.get(scene);
        if (header != null) {
            try {
                // Device ids may be unavailable when the header is first built, so "m1" and the
                // ext "sid" are filled here only if still empty. fillDeviceId never overwrites,
                // and a header without ext is absorbed by its catch.
                if (!QHConfig.isSafeModel(context)) {
                    JsonObject ext = header.optJSONObject("ext");
                    fillDeviceId(context, header, QHDevice.DataType.IMEI, "m1");
                    fillDeviceId(context, ext, QHDevice.DataType.SerialNo, "sid");
                }
                // The time info is refreshed on every call, so the cached value is always from the
                // latest fetch.
                header.put("ti", CommonUtils.getTimeInfo());

            } catch (Throwable e) {
            }
        }

        try {
            // Test info is written under ext only when the A/B test API is set, and an empty
            // string is stored as null.
            if (QHStatAgent.qhABTestAPI != null) {
                String test = QHStatAgent.qhABTestAPI.getTestInfo(context);
                JsonUtil.putExtValue(header,"test",TextUtils.isEmpty(test) ? null : test);
            }
        } catch (Throwable e) {
        }

        ControlFlag config = ConfigHelper.getControlFlag(context);
        // With flag 6 on, "u" and "account_provider" are reread from PreferenceStore on every
        // call, so a changed stored uid shows up without a refresh.
        if (config.isEnabled(6)) {
            try {
                String uid = PreferenceStore.getString(context, "uid", (String) null);
                String uid_provider = PreferenceStore.getString(context, "uid_provider", (String) null);
                JsonUtil.putValue(header, "u", uid);
                JsonUtil.putValue(header, "account_provider", uid_provider);

            } catch (Throwable e) {
            }
        }

        try {
            // Round-tripping through toString gives the caller a separate object, so edits to the
            // result do not reach headerCache. If parsing fails, the cached object itself is
            // returned, and caller edits would then change the cache.
            return new JsonObject(header.toString());
        } catch (Throwable e) {
            CommonUtils.logException("Header", "", e);
            return header;
        }
    }

    /**
     * Writes key into the ext object of the cached header, creating ext if needed. An uncached
     * scene yields a null lookup, which putExtValue turns into a no-op.
     */
    public static synchronized void putCachedField(String scene, String key, Object value) {
        try {
            JsonUtil.putExtValue((JsonObject) headerCache.get(scene), key, value);
        } catch (Throwable e) {
            CommonUtils.logException("Header", "", e);
        }
    }

    /**
     * Unsynchronized alias; locking happens inside getOrCreateHeader.
     */
    public static JsonObject getHeader(Context context, String scene) {
        return getOrCreateHeader(context, scene);
    }

    /**
     * Writes the device id of dataType under key only when jsonObject has no non-empty value there
     * and the device reports a non-empty id, so an existing id is never replaced. Any exception,
     * such as from a null jsonObject, is swallowed.
     */
    public static void fillDeviceId(Context context, JsonObject jsonObject, QHDevice.DataType dataType, String key) {
        try {
            String cachedId = jsonObject.optString(key, null);
            if (!TextUtils.isEmpty(cachedId)) return;
            String curDeviceId = QHDevice.getDeviceId(context, dataType);
            if (TextUtils.isEmpty(curDeviceId)) return;
            jsonObject.put(key, curDeviceId);
        } catch (Exception ex) {

        }
    }

    /**
     * Rebuilds the app-key header from scratch and replaces the cached one. Fields set only
     * through putCachedField, setSeFlag or setTag are dropped until set again. A null app key does
     * nothing.
     */
    public static synchronized void refreshHeader(Context context) {
        String scene = CommonUtils.getAppKey(context);
        if (scene == null) return;
        JsonObject header = createHeader(context, scene);
        headerCache.put(scene, header);
    }

    /**
     * Sets ext "se" to "1" when isSeReport, or writes null otherwise, on the cached app-key
     * header. It does nothing if that header is not cached yet.
     */
    public static synchronized void setSeFlag(Context context, boolean isSeReport) {
        String scene = CommonUtils.getAppKey(context);
        if (!headerCache.containsKey(scene)) {
            return;
        }
        JsonObject jsonObject = (JsonObject)headerCache.get(scene);
        if (isSeReport) {
            JsonUtil.putExtValue(jsonObject, "se", "1");
        } else {
            JsonUtil.putExtValue(jsonObject, "se", null);
        }

    }

    /**
     * Maps a zero-based index to a one-based key: 0 gives "tag1" and 9 gives "tag10".
     */
    public static String buildTagKey(int k) {
        return "tag" + (k + 1);
    }

    /**
     * No range check on k, so k = 10 writes "tag11"; the write goes to the cached app-key header
     * only.
     */
    public static void setTag(Context context, String tag, int k) {
        String tag_key = buildTagKey(k);
        String scene = CommonUtils.getAppKey(context);
        putCachedField(scene, tag_key, tag);
    }

    /**
     * Copies stored tags into both the cached app-key header and jsonObject for indexes 0 to 9.
     * The array from getHeaderExtTags must therefore hold at least ten entries or the loop throws.
     * When called from createHeader, the cached write reaches the previously cached header, if
     * any, since the new one is not cached yet.
     */
    public static void fillTags(Context context, JsonObject jsonObject) {
        String tags[] = ReportCache.getHeaderExtTags(context);
        for (int i = 0; i < 10; i++) {
            String key = buildTagKey(i);
            String tagValue = tags[i];
            String scene = CommonUtils.getAppKey(context);
            putCachedField(scene, key, tagValue);
            JsonUtil.putExtValue(jsonObject, key, tagValue);
        }

    }

    /**
     * True only when both headers are non-null and agree on "k", "vn", "u", "pa" and the ext
     * values "abt", "ab", "test", "as" and "se". All comparisons ignore case except "se". A
     * missing "k" or "vn" makes getString throw, which is caught and gives false.
     */
    public static boolean isSameHeader(JsonObject h1, long d1, JsonObject h2, long d2) {
        try {
            if (h1 == null || h2 == null) {
                CommonUtils.logDebug("Header", "基础信息为空");
                return false;
            }
            String a1 = h1.getString("k");
            String a2 = h2.getString("k");
            String vn1 = h1.getString("vn");
            String vn2 = h2.getString("vn");
            String u1 = JsonUtil.getString(h1, "u", "");
            String u2 = JsonUtil.getString(h2, "u", "");
            String p1 = JsonUtil.getString(h1, "pa", "");
            String p2 = JsonUtil.getString(h2, "pa", "");
            if (!a1.equalsIgnoreCase(a2)) {
                CommonUtils.logDebug("Header", "appkey有变化");
                return false;
            }
            if (!vn1.equalsIgnoreCase(vn2)) {
                CommonUtils.logDebug("Header", "版本已有变化");
                return false;
            }
            // This test returns false whenever both d1 and d2 are positive, whatever the headers
            // contain.
            if (d1 > 0 && d2 > 0) {
                CommonUtils.logDebug("Header", "type已有变化");
                return false;
            }
            if (!u1.equalsIgnoreCase(u2)) {
                CommonUtils.logDebug("Header", "UserId已有变化");
                return false;
            }
            if (!p1.equalsIgnoreCase(p2)) {
                CommonUtils.logDebug("Header", "PackageName已有变化");
                return false;
            }
            String abt1, ab1, abt2, ab2;
            abt1 = JsonUtil.getExtString(h1, "abt", "");
            ab1 = JsonUtil.getExtString(h1, "ab", "");
            abt2 = JsonUtil.getExtString(h2, "abt", "");
            ab2 = JsonUtil.getExtString(h2, "ab", "");
            if (!abt1.equalsIgnoreCase(abt2) || !ab1.equalsIgnoreCase(ab2)) {
                CommonUtils.logDebug("Header", "ABTest已有变化");
                return false;
            }
            String test1 = JsonUtil.getExtString(h1, "test", "");
            String test2 = JsonUtil.getExtString(h2, "test", "");
            // Mismatches in "test" and "as" return false without a debug log.
            if (!test1.equalsIgnoreCase(test2)) return false;
            String as1 = JsonUtil.getExtString(h1, "as", "");
            String as2 = JsonUtil.getExtString(h2, "as", "");
            if (!as1.equalsIgnoreCase(as2)) return false;
            //判断数据写入位置是否发生变化
            String se1 = JsonUtil.getExtString(h1, "se", "");
            String se2 = JsonUtil.getExtString(h2, "se", "");
            // Compared case-sensitively; a missing "se" reads as "", so it matches a header whose
            // "se" is absent.
            if (se1.equals(se2)) {
                return true;
            } else {
                CommonUtils.logDebug("Header", "数据写入位置发生变化");
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 将公共头信息中dest尚未包含的字段合并到dest中
     */
    public static void mergeHeader(Context context, String scene, JsonObject dest) {
        // Only top-level keys are compared, so if dest already has "ext", none of the header's ext
        // entries are merged. A null context or scene makes getOrCreateHeader return null, and the
        // resulting exception is swallowed, leaving dest unchanged.
        if (dest == null) return;
        try {
            JsonObject header = getOrCreateHeader(context, scene);
            Iterator<String> keys = header.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (dest.has(key)) continue;
                dest.put(key, header.get(key));
            }
        } catch (Throwable ex) {

        }
    }
}
