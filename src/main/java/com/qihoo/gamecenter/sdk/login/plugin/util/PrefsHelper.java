/*
 * Typed read and write helpers over one preferences file from SharedPrefsUtil, plus named
 * accessors for stored user names, passwords, last accounts, a login flag and a feature flag.
 * Every write calls commit, so the value is stored before the method returns, and the success flag
 * is discarded.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;

/**
 * 登录插件的偏好设置（文件 qh_login_plugin）。读不到的字符串为""。
 */
public class PrefsHelper {
	private static final String FILE = "qh_login_plugin";
	private static final String KEY_USERNAMES = "local_usernames";
	private static final String KEY_PASSWORDS = "local_passwords";
	private static final String KEY_LAST_ACCOUNT = "last_account";
	private static final String KEY_LAST_QT_ACCOUNT = "last_qt_account";
	private static final String KEY_LOGIN_DONE = "login_done";
	private static final String KEY_QIKU_ENABLED = "qiku_enabled";

	private static SharedPreferences prefs(Context context) {
		return SharedPrefsUtil.getPrefs(context, FILE);
	}

	public static String getString(Context context, String key) {
		// A missing key reads as an empty string.
		return prefs(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		// A missing boolean reads as false unless the three-argument overload is given another
		// default.
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** 本地保存的用户名，"|"分隔，最近的在后 */
	public static String getLocalUsernames(Context context) {
		return getString(context, KEY_USERNAMES);
	}

	public static void saveLocalUsernames(Context context, String usernames) {
		putString(context, KEY_USERNAMES, usernames);
	}

	/** 与用户名一一对应的密码，"|"分隔 */
	public static String getLocalPasswords(Context context) {
		return getString(context, KEY_PASSWORDS);
	}

	public static void saveLocalPasswords(Context context, String passwords) {
		putString(context, KEY_PASSWORDS, passwords);
	}

	public static void saveLastAccount(Context context, String account) {
		putString(context, KEY_LAST_ACCOUNT, account);
	}

	/** 最近一个保存了QT的账号（AccountStore写入） */
	public static String getLastQt(Context context) {
		return getString(context, KEY_LAST_QT_ACCOUNT);
	}

	/**
	 * Package-private, so only classes in this package, such as AccountStore, can write this key.
	 */
	static void saveLastQt(Context context, String account) {
		putString(context, KEY_LAST_QT_ACCOUNT, account);
	}

	public static void markLoginDone(Context context, boolean done) {
		putBoolean(context, KEY_LOGIN_DONE, done);
	}

	/**
	 * The caller supplies the default used while the key has never been written.
	 */
	public static boolean isQikuEnabled(Context context, boolean def) {
		return getBoolean(context, KEY_QIKU_ENABLED, def);
	}
}
