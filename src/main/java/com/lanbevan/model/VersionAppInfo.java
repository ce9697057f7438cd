/*
 * Adds version and signature fields to the base APK metadata and defines the key as apkId joined
 * to versionCode; for example, apkId "abc" with version 12 gives "abc12".
 */
package com.lanbevan.model;

import app.json.JsonObject;

public class VersionAppInfo extends AppInfo {

    public int versionCode;
    public String versionName;
    public String signatureMd5;

    @Override
    public boolean parseJson(JsonObject json) {
        super.parseJson(json);
        versionCode = json.optInt("version_code");
        versionName = json.optString("version_name");
        signatureMd5 = json.optString("signature_md5");
        return true;
    }

    @Override
    public String getKey() {
        return this.apkId + this.versionCode;
    }
}
