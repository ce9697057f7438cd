/*
 * Builds the request URL for the CommonAccount.getAccountInfo method. The account, head type and
 * requested fields go into a parameter map along with a fixed sec_fields value of secmobile.
 * SdkConfig.buildUrl then turns that map into the URL, using the device's sign key.
 */
package com.qihoo.gamecenter.sdk.login.plugin.profile;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

import java.util.HashMap;

public class ProfileUtils {
    private static final String TAG = "ProfileUtils";
    public static String buildAccountInfoUrl(Context context, String account, String head_type, String fields){
        Logger.debug(TAG,"account = " + account);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("head_type", head_type);
        params.put("fields", fields);
        params.put("sec_fields", "secmobile");
        params.put("method", "CommonAccount.getAccountInfo");
        Logger.debug(TAG, "getAccountInfoUrl params = " + params);
        String url = SdkConfig.buildUrl(params, DeviceUtil.getSignKey(context));
        Logger.debug(TAG, "getAccountInfoUrl url = " + url);
        return url;
    }
}
