/*
 * Rebuilds an AppUpdateInfo from a Parcel by reading fields in exactly the order
 * AppUpdateInfo.writeToParcel writes them. Inserting or reordering a single read shifts every
 * later value into the wrong field.
 */
package com.lanbevan.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class AppUpdateInfoCreator implements Parcelable.Creator {
    @Override
    public AppUpdateInfo createFromParcel(Parcel source) {
        AppUpdateInfo info = new AppUpdateInfo();
        info.apkId = source.readString();
        info.name = source.readString();
        info.apkSize = source.readLong();
        info.apkMd5 = source.readString();
        info.signatureMd5 = source.readString();
        info.downloadUrl = source.readString();
        info.logoUrl = source.readString();
        info.versionName = source.readString();
        info.versionCode = source.readInt();
        info.appId = source.readLong();

        info.diffCdnUrl = source.readString();
        info.diffMd5 = source.readString();
        info.saveSize = source.readLong();
        info.updateType = source.readInt();
        info.updateText = source.readString();
        // The boolean travels as an int, 1 for true and 0 for false, so any nonzero value reads
        // back as true.
        info.hasNewVersion = source.readInt() != 0;
        return info;
    }

    @Override
    public AppUpdateInfo[] newArray(int size) {
        return new AppUpdateInfo[size];
    }
}
