/*
 * Stores the per-user config from UserConfigTask in shared preferences and reads it back with
 * fallbacks. The minimum and maximum query intervals default to 600000 and 900000, the message
 * switch defaults to on, and the forum URL falls back to the init config's bbs_url.
 */
package com.qihoo.gamecenter.sdk.support.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.support.popup.UserConfigTask;

/*
 * 系统消息与论坛的配置：用户配置（UserConfigTask）下发的值，没有时用初始化配置和默认值
 */
public class SysMsgConfig {
	private static final String KEY_MIN = "sysmsg_min_interval";
	private static final String KEY_MAX = "sysmsg_max_interval";
	private static final String KEY_ON = "sysmsg_is_on";
	private static final String KEY_FORUM = "user_config_bbs_url";

	public static void setUserConfig(Context context, UserConfigTask.UserConfig config) {
		// A null config or a nonzero errorCode leaves every stored value untouched.
		if (context == null || config == null || config.errorCode != 0) {
			return;
		}
		SharedPrefsUtil.putLong(context, KEY_MIN, config.getMessageMinInterval());
		SharedPrefsUtil.putLong(context, KEY_MAX, config.getMessageMaxInterval());
		SharedPrefsUtil.putBoolean(context, KEY_ON, config.isShowMessage());
		// When BBS is off, an empty string is stored, which makes getForumUrl fall back to
		// bbs_url.
		SharedPrefsUtil.putString(context, KEY_FORUM, config.isShowBBS() ? config.bbsUrl : "");
	}

	/** 用户配置的论坛地址，否则初始化配置的bbs_url */
	public static String getForumUrl(Context context) {
		String url = SharedPrefsUtil.getString(context, KEY_FORUM);
		return TextUtils.isEmpty(url) ? SharedPrefsUtil.getString(context, "bbs_url") : url;
	}

	/**
	 * The default applies only while no user config has been stored.
	 */
	public static long getMinQueryInterval(Context context) {
		return SharedPrefsUtil.getLong(context, KEY_MIN, 600000L);
	}

	public static long getMaxQueryInterval(Context context) {
		return SharedPrefsUtil.getLong(context, KEY_MAX, 900000L);
	}

	public static boolean isSysMsgEnabled(Context context) {
		return SharedPrefsUtil.getBoolean(context, KEY_ON, true);
	}
}
