/*
 * Loads the set of channel names once per process, from a JSON array stored under the "channels"
 * preference in the coolcloud_config file, skipping empty strings and duplicates.
 */
package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

import android.content.Context;
import android.text.TextUtils;

import app.json.JsonArray;

import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

import java.util.HashSet;
import java.util.Set;

public class CoolCloudChannelConfig {

    public static HashSet channels;

    public static Set getChannels(Context context) {
        // The static set is cached after the first call, even if parsing failed, so a later change
        // to the preference is never read again.
        if (channels != null) {
            return channels;
        }
        channels = new HashSet();
        String configStr = SharedPrefsUtil.getStringFromFile(context, "channels", "", "coolcloud_config");
        try {
            JsonArray array = new JsonArray(configStr);
            for (int index = 0; index < array.length(); ++index) {
                String channel = array.getString(index);
                if (!TextUtils.isEmpty(channel)) {
                    if(!channels.contains(channel)) {
                        channels.add(channel);
                    }
                }
            }
        }catch(Throwable t) {
            Logger.debug("CoolCloudConfigUpdate", "get coolcloud channels error!", t);
        }

        return channels;

    }
}
