/*
 * Caches long and string settings in two in-memory maps in front of PolicyStore, whose preferences
 * name comes from AgentConfig. Reads check the map, fall back to PolicyStore and cache only
 * non-default results; writes and removals update the map and PolicyStore together. Ten numbered
 * header tags are stored through the default helpers, which use a null prefix and persist.
 */
package com.qihoo.qpush.report.util;

import android.content.Context;

import com.qihoo.qpush.report.QHStatAgent;

import java.util.HashMap;

/**
 * 自定义标签
 */
public class ExtraTagStore {
    /**
     * Both maps use the key from buildKey, and removeKey clears that key from both.
     */
    public static HashMap longValues = new HashMap();
    public static HashMap stringValues = new HashMap();

    public static String buildKey(String prefix, String key) {
        if (prefix != null) {
            // Example: prefix "user_" and key "id" give "user_id"; a null prefix uses the key
            // alone.
            return prefix + key;
        }
        return key;
    }

    public static long getLong(String prefix, Context context, String key, long defaultValue,
                               boolean persist) {
        String newKey = buildKey(prefix, key);
        if (longValues.containsKey(newKey))
            return (Long) longValues.get(newKey);
        long result = PolicyStore.get(prefix, AgentConfig.getPrefsName(context), key,
                defaultValue, persist);
        // A result equal to the default is not cached, so such keys reach PolicyStore on every
        // call.
        if (result != defaultValue) {
            longValues.put(newKey, Long.valueOf(result));
        }
        return result;
    }

    public static String getString(String prefix, Context context, String key, String defaultValue,
                                   boolean persist) {
        String newKey = buildKey(prefix, key);
        if (stringValues.containsKey(newKey))
            return (String) stringValues.get(newKey);
        String result = PolicyStore.get(prefix, AgentConfig.getPrefsName(context), key,
                defaultValue, persist);
        // This compares references: only the very default object is left uncached, while an equal
        // but distinct string is cached.
        if (result != defaultValue) {
            stringValues.put(newKey, result);
        }
        return result;
    }

    public static void putLong(String prefix, Context context, String key, long value,
                               boolean persist) {
        String newKey = buildKey(prefix, key);
        longValues.put(newKey, Long.valueOf(value));
        PolicyStore.put(prefix, AgentConfig.getPrefsName(context), key, Long.valueOf(value), persist);
    }

    public static void putString(String prefix, Context context, String key, String value,
                                 boolean persist) {
        String newKey = buildKey(prefix, key);
        stringValues.put(newKey, value);
        PolicyStore.put(prefix, AgentConfig.getPrefsName(context), key, value, persist);
    }

    /**
     * Clears the in-memory entry first, then the stored value.
     */
    public static void remove(String prefix, Context context, String key, boolean persist) {
        removeKey(prefix, key);
        PolicyStore.remove(AgentConfig.getPrefsName(context), prefix, key, persist);
    }

    public static void removeKey(String prefix, String key) {
        String newKey = buildKey(prefix, key);
        longValues.remove(newKey);
        stringValues.remove(newKey);
    }

    /**
     * Only the in-memory maps are cleared; stored values are loaded again on the next get.
     */
    public static void clearAll() {
        longValues.clear();
        stringValues.clear();
    }

    //**********************自定义tag*******************************//

    /**
     * 返回头信息附加自定义tag的存储key
     */
    public static String headerExtKey(int index) {
        // Turns a zero-based index into a one-based key: index 0 gives "header_ext_tag1" and index
        // 9 gives "header_ext_tag10".
        return "header_ext_tag" + (index + 1);
    }

    /**
     * 设置指定序号的自定义tag
     */
    public static void putHeaderExt(Context context, String value, QHStatAgent.ExtraTagIndex index) {
        // The enum ordinal picks the slot, so reordering ExtraTagIndex constants moves tags to
        // other keys.
        putStringDefault(context, headerExtKey(index.ordinal()), value);
    }

    /**
     * 返回存储的自定义tag值
     */
    public static String[] getHeaderExts(Context context) {
        // The array always has ten slots, so the result is never null; slots with no stored tag
        // stay null.
        String[] exts = new String[10];
        for (int i = 0; i < 10; i++) {
            // Reads go straight to PolicyStore and do not consult stringValues.
            String tag = PolicyStore.get(context, headerExtKey(i), (String) null);
            if (tag != null) {
                exts[i] = tag;
            }
        }
        if (exts.length <= 0) {
            exts = null;
        }
        return exts;
    }

    /**
     * 以默认prefix存储long类型value值
     */
    public static void putLongDefault(Context context, String key, long value) {
        putLong(null, context, key, value, true);
    }

    /**
     * 以默认prefix存储String类型value值
     */
    public static void putStringDefault(Context context, String key, String value) {
        putString(null, context, key, value, true);
    }

    /**
     * 返回默认prefix的long类型value值
     */
    public static long getLongDefault(Context context, String key, long deflaut) {
        return getLong(null, context, key, deflaut, true);
    }

    /**
     * 返回默认prefix的String类型value值
     */
    public static String getStringDefault(Context context, String key, String defaultValue) {
        return getString(null, context, key, defaultValue, true);
    }

    /**
     * 移除默认prefix的value值
     */
    public static void removeDefault(Context context, String key) {
        remove(null, context, key, true);
    }
}
