/*
 * Reads the APK's channel info once in init and answers channel and extra-value lookups from that
 * copy, using defaults when nothing was found.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.util.Log;

import d.f.a.a.ChannelInfo;

import java.util.Map;

public class WalleHelper {

	public static final String TAG = "WalleHelper";
	public static ChannelInfo channelInfo = null;

	public static Context mContext;

    public static void init(Context context) {
		mContext = context;

		channelInfo = WalleChannelReader.getChannelInfo(mContext);

    }

    public static String getWalleChannel() {
		if(channelInfo == null) {
			return "";
		}
		return channelInfo.getChannel();
	}

	/**
	 * Returns def when nothing was read, when there is no extra map, or when the key is missing; a
	 * key present with a null value returns null.
	 */
	public static String getExtraInfo(String key, String def) {
		Log.i(TAG, "key = " + key);
		Log.i(TAG, "def = " + def);
		if(channelInfo == null) {
			return def;
		}

		Map<String, String> extraInfos = channelInfo.getExtraInfo();
		if(extraInfos == null || !extraInfos.containsKey(key)) {
			return def;
		}

		return extraInfos.get(key);
	}
}
