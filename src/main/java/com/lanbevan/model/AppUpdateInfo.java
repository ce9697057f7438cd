package com.lanbevan.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanbevan.download.task.DownloadTask;

import app.json.JsonObject;

public class AppUpdateInfo extends VersionAppInfo implements Parcelable {

    public boolean hasNewVersion;
    public String updateText;
    public String diffCdnUrl;
    public String diffMd5;
    public long saveSize;

    public int updateType;

    @Override
    public boolean parseJson(JsonObject json) {
        super.parseJson(json);
        hasNewVersion = json.optBoolean("new_version");
        updateText = json.optString("update_txt");
        diffCdnUrl = json.optString("diff_cdn_url");
        diffMd5 = json.optString("diff_md5");
        saveSize = json.optLong("save_size");
        updateType = json.optInt("updateType");

        // 只有有效且更小的差分包才保留差分信息
        if (!this.isDiffPatch() || this.saveSize >= this.apkSize) {
            this.diffCdnUrl = null;
            this.diffMd5 = null;
            this.saveSize = 0;
        }
        return true;
    }

    public boolean hasDiffUrl() {
        return !TextUtils.isEmpty(this.diffCdnUrl);
    }

    public DownloadTask toDownloadTask() {
        DownloadTask task = new DownloadTask();
        task.label = this.apkId;
        task.mimeType = "application/vnd.android.package-archive";
        task.state = -2;
        task.totalSize = this.apkSize;
        task.downloadedSize = 0;
        task.mimeType = "application/vnd.android.package-archive";
        task.extra = "";
        task.md5 = this.apkMd5;
        task.signature = this.signatureMd5;
        task.action = 1;

        // With a patch, the task downloads the diff URL and keeps the full APK's URL, size and MD5
        // as backup fields. Otherwise every diff and backup field is reset, so the task fetches
        // only the full APK.
        if(hasDiffUrl()) {
            task.url = task.pendingUrl = this.diffCdnUrl;
            task.tmpPath = this.diffMd5;
            task.totalSize = task.resumeOffset = this.saveSize;
            task.backupUrl = this.downloadUrl;
            task.backupSize = this.apkSize;
            task.backupMd5 = this.apkMd5;
        } else {
            task.url = this.downloadUrl;
            task.pendingUrl = null;
            task.tmpPath = null;
            task.resumeOffset = 0;
            task.backupUrl = null;
            task.backupMd5 = null;
            task.backupSize = 0;
            task.totalSize = this.apkSize;
        }

        // The key comes from getKey, so with VersionAppInfo it is apkId followed by versionCode.
        // UpdateWorker looks up an existing task by this same key.
        task.key = this.getKey();
        return task;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match AppUpdateInfoCreator's read order exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.apkId);
        dest.writeString(this.name);
        dest.writeLong(this.apkSize);
        dest.writeString(this.apkMd5);
        dest.writeString(this.signatureMd5);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.logoUrl);
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        dest.writeLong(this.appId);

        dest.writeString(this.diffCdnUrl);
        dest.writeString(this.diffMd5);
        dest.writeLong(this.saveSize);
        dest.writeInt(updateType);
        dest.writeString(this.updateText);
        dest.writeInt(this.hasNewVersion ? 1 : 0);
    }

    public static final Creator CREATOR = new AppUpdateInfoCreator();

    public boolean isDiffPatch() {
        return !TextUtils.isEmpty(diffCdnUrl) && (diffCdnUrl.endsWith(".patch") || diffCdnUrl.endsWith(".patch2"));
    }
}
