/*
 * Reads the channel name and extra key/value data embedded in the installed APK. It gets the APK
 * path from ApplicationInfo and hands that file to ChannelReader. Each lookup reads the file
 * again, and a missing path yields null or the caller's default.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import d.f.a.a.ChannelInfo;
import d.f.a.a.ChannelReader;

import java.io.File;
import java.util.Map;

/**
 * 此类为对外接口类，用于解析读取渠道信息
 */
public final class WalleChannelReader {

    /**
     * Returns the installed APK's sourceDir, or null if the info is null or anything is thrown.
     */
    public static String getApkPath(Context context) {
        ApplicationInfo info;
        try {
            info = context.getApplicationInfo();
            if (info == null) {
                return null;
            }

            return info.sourceDir;
        } catch (Throwable ignored) {

        }
        return null;
    }



    /**
     * Falls back to defaultChannel when no channel info can be read.
     */
    public static String getChannel(Context context, String defaultChannel) {
        ChannelInfo channelInfo = getChannelInfo(context);
        if (channelInfo == null) {
            return defaultChannel;
        }
        return channelInfo.getChannel();
    }



    public static String getChannel(Context context) {
        return getChannel(context, null);
    }


    /**
     * Returns null when the APK path is null or empty; otherwise returns the result of ChannelReader.get on
     * the APK file.
     */
    public static ChannelInfo getChannelInfo(Context context) {
        String path = getApkPath(context);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return ChannelReader.get(new File(path));
    }


    /**
     * Returns null when no map is available or the key is absent.
     */
    public static String get(Context context, String key) {
        Map<String, String> map = getChannelInfoMap(context);
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    public static Map<String, String> getChannelInfoMap(Context context) {
        String path = getApkPath(context);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return ChannelReader.getMap(new File(path));
    }
}
