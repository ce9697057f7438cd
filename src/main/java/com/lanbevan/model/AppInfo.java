/*
 * Holds the shared metadata of one downloadable APK and fills it from a server JSON object;
 * subclasses extend parseJson and supply getKey.
 */
package com.lanbevan.model;

import android.text.TextUtils;

import app.json.JsonObject;

import com.lanbevan.utils.DebugLog;

public class AppInfo {

    public String apkId;
    public String name = "";
    public long apkSize;
    public String apkMd5;
    public String downloadUrl;
    public String logoUrl;
    public long appId;

    public boolean parseJson(JsonObject json) {
        downloadUrl = json.optString("down_url");
        // Falls back to the "download_url" key only when "down_url" gives a null or empty string,
        // so a response may use either name.
        if(TextUtils.isEmpty(downloadUrl)) {
            downloadUrl = json.optString("download_url");
        }
        logoUrl = json.optString("logo_url");
        apkMd5 = json.optString("apk_md5");
		apkSize = json.optLong("size");
        apkId = json.optString("apkid");
        appId = json.optLong("id");
        name = json.optString("name");
        return true;
    }

    // 子类必须实现
    public String getKey() {
        DebugLog.assertTrue(false);

        return null;
    }
}
