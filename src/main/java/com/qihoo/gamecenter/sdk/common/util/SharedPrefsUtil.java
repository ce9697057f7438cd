/*
 * Static shortcuts for reading and writing preferences. The plain getters and setters go through
 * one shared PreferenceStore over the default file, which getStore builds lazily on first use. The
 * ...InFile variants instead open a named private file on each call and commit every write at
 * once. The numbered aliases forward to the base methods unchanged.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePrefernce 工具类
 *
 */
public class SharedPrefsUtil {
    /**
     * Created on the first getStore call and then reused for the rest of the process.
     */
    public static PreferenceStore store;

    /**
     * 读字符串值
     */
    public static String getString(Context ctx, String key) {
        // The default is null, so a missing key returns null.
        return getString(ctx, key, null);
    }

    /**
     * 同getString(ctx, key)
     */
    public static String getString3(Context ctx, String key) {
        return getString(ctx, key);
    }

    /**
     * 读字符串值
     */
    public static String getString(Context ctx, String key,
                                    String def) {
        return getStore(ctx).getString(key, def);
    }

    /**
     * 布尔型
     */
    public static boolean getBoolean(Context ctx, String key) {
        // A missing key reads as false; getLong and getInt likewise default to 0.
        return getBoolean(ctx, key, false);
    }

    /**
     * 布尔型
     */
    public static boolean getBoolean(Context ctx, String key,
                                     boolean def) {
        return getStore(ctx).getBoolean(key, def);
    }

    /**
     * Long型
     */
    public static long getLong2(Context ctx, String key) {
        return getLong(ctx, key);
    }

    public static String getString2(Context ctx, String key, String def) {
        return getString(ctx, key, def);
    }

    public static long getLong(Context ctx, String key) {
        return getLong(ctx, key, 0L);
    }

    /**
     * Long型
     */
    public static long getLong(Context ctx, String key,
                                long defValue) {
        return getStore(ctx).getLong(key, defValue);
    }

    /**
     * int型
     */
    public static int getInt(Context ctx, String key) {
        return getInt(ctx, key, 0);
    }

    /**
     * Int型
     */
    public static int getInt(Context ctx, String key,
                              int defValue) {
        return getStore(ctx).getInt(key, defValue);
    }

    public static void putString(Context ctx, String key, String value) {
        getStore(ctx).putString(key, value);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        getStore(ctx).putBoolean(key, value);
    }

    public static void putInt(Context ctx, String key, int value) {
        getStore(ctx).putInt(key, value);
    }

    public static void putLong(Context ctx, String key, long value) {
        getStore(ctx).putLong(key, value);
    }

    public static void removeKey(Context ctx, String key) {
        getStore(ctx).remove(key);
    }


    /**
     * fileName selects a separate private preferences file, so keys there never clash with keys in
     * the default store.
     */
    public static void putStringInFile(Context ctx, String key, String value,
                                       String fileName) {
        SharedPreferences.Editor e = getPrefs(ctx,
                fileName).edit();
        e.putString(key, value);
        e.commit();
    }

    public static void putIntInFile(Context ctx, String key, int value,
                                    String fileName) {
        SharedPreferences.Editor e = getPrefs(ctx,
                fileName).edit();
        e.putInt(key, value);
        e.commit();
    }

    public static void putLongInFile(Context ctx, String key, long value,
                                     String fileName) {
        SharedPreferences.Editor e = getPrefs(ctx,
                fileName).edit();
        e.putLong(key, value);
        e.commit();
    }

    /**
     * A file that holds no such key simply returns def.
     */
    public static String getStringFromFile(Context ctx, String key,
                                           String def, String fileName) {
        SharedPreferences prefs = getPrefs(ctx,
                fileName);
        return prefs.getString(key, def);
    }

    public static int getIntFromFile(Context ctx, String key, int def,
                                     String fileName) {
        SharedPreferences prefs = getPrefs(ctx,
                fileName);
        return prefs.getInt(key, def);
    }

    public static long getLongFromFile(Context ctx, String key, long def,
                                       String fileName) {
        SharedPreferences prefs = getPrefs(ctx,
                fileName);
        return prefs.getLong(key, def);
    }

    public static void removeFromFile(Context ctx, String key, String fileName) {
        SharedPreferences.Editor e = getPrefs(ctx,
                fileName).edit();
        e.remove(key);
        e.commit();
    }

    /**
     * context must not be null here, because unlike getStore there is no cached instance to fall
     * back on.
     */
    public static SharedPreferences getPrefs(Context context, String name) {
        return context.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
    }

    /**
     * Holding the application context keeps the cached store from referencing a short-lived
     * Activity. After the first call the context is not used, so a later call with a different
     * context still gets the first store.
     */
    public static PreferenceStore getStore(Context context) {
        if (store == null) {
            store = PreferenceStore.create(context.getApplicationContext());
        }
        return store;
    }
}
