/*
 * Keeps string and long preferences in two static in-memory maps in front of PreferenceStore,
 * which holds the persisted values under the config from ConfigHelper. Writes go to both the map
 * and the store. Reads consult the map first, then fall back to the store and cache what they
 * find. Prefixes keep string keys apart in the map, and header ext tags are stored under numbered
 * keys.
 */
package com.qihoo.sdk.report.base;

import android.content.Context;

import java.util.HashMap;

public final class ReportCache {
    public static HashMap longCache = new HashMap();
    public static HashMap stringCache = new HashMap();

    public static String prefixKey(String prefix, String key) {
        // A null prefix leaves the key unchanged, so calls with a null prefix share entries with
        // the unprefixed methods.
        return prefix == null ? key : prefix + key;
    }

    public static void putString(Context context, String name, String value) {
        putStringWithPrefix(null, context, name, value, true);
    }

    public static String getString(Context context, String name, String defaultValue) {
        return getStringWithPrefix(null, context, name, defaultValue, true);
    }

    public static void putStringWithPrefix(String prefix, Context context, String name, String value, boolean canCache) {
        String key = prefixKey(prefix, name);
        stringCache.put(key, value);

        PreferenceStore.putValue(prefix, ConfigHelper.getConfig(context), name, value, canCache);
    }

    public static String getStringWithPrefix(String prefix, Context context, String name, String defaultValue, boolean canCache) {
        String key = prefixKey(prefix, name);

        if (stringCache.containsKey(key)) {
            return (String) stringCache.get(key);
        }

        String value = PreferenceStore.getValue(prefix, ConfigHelper.getConfig(context), name, defaultValue, canCache);

        // only values actually read from the store are cached
        if (value != defaultValue) {
            stringCache.put(key, value);
        }

        return value;
    }

    public static long getLong(Context context, String name, long defaultValue) {
        String key = prefixKey(null, name);

        if (longCache.containsKey(key)) {
            // A cached entry means the store is not read again until remove or clearCache drops
            // it.
            return (Long) longCache.get(key);
        }

        long value = PreferenceStore.getLong(ConfigHelper.getConfig(context), name, defaultValue);

        // A stored value equal to defaultValue is not cached, so reads of it go to the store every
        // time.
        if (value != defaultValue) {
            longCache.put(key, value);
        }

        return value;
    }

    public static void putLong(Context context, String name, long value) {
        String key = prefixKey(null, name);
        longCache.put(key, value);

        PreferenceStore.putValue(null, ConfigHelper.getConfig(context), name, value, true);
    }

    public static void clearCache() {
        longCache.clear();
        stringCache.clear();
    }

    public static void remove(Context context, String name) {
        String key = prefixKey(null, name);

        longCache.remove(key);
        stringCache.remove(key);

        PreferenceStore.remove(ConfigHelper.getConfig(context), name);
    }

    public static String headerExtTagKey(int index) {
        // Indexes are zero-based but keys are one-based: index 0 is stored as "header_ext_tag1".
        return "header_ext_tag" + (index + 1);
    }

    public static void putHeaderExtTag(Context context, String value, int index) {
        putString(context, headerExtTagKey(index), value);
    }

    public static String[] getHeaderExtTags(Context context) {
        // Ten slots, filled from "header_ext_tag1" to "header_ext_tag10"; slots with no stored
        // value stay null.
        String[] tags = new String[10];

        for (int i = 0; i < tags.length; i++) {
            // Reads through PreferenceStore directly rather than through stringCache.
            String value = PreferenceStore.getString(context, headerExtTagKey(i), null);

            if (value != null) {
                tags[i] = value;
            }
        }

        return tags;
    }
}
