/*
 * Stores and reads integer switches for sign-in and registration options through SharedPrefsUtil,
 * with one fixed "reg_" key per option. Setters write the caller's int under their key, and
 * getters read the same key back, passing the caller's default through for when nothing has been
 * stored.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/**
 * 登录/注册方式的开关（默认偏好中的整数）
 */
public class RegisterSettings {
	/**
	 * Values are opaque ints here, and nothing in this class checks or limits their range.
	 */
	public static void setUserPwdRegister(Context ctx, int v) {
		SharedPrefsUtil.putInt(ctx, "reg_user_pwd", v);
	}

	public static void setOneKeyLogin(Context ctx, int v) {
		SharedPrefsUtil.putInt(ctx, "reg_one_key", v);
	}

	/**
	 * def is handed to SharedPrefsUtil as the fallback, so each caller decides which value means
	 * "not configured".
	 */
	public static int getOneKeyLogin(Context ctx, int def) {
		return SharedPrefsUtil.getInt(ctx, "reg_one_key", def);
	}

	public static void setDownLogin(Context ctx, int v) {
		SharedPrefsUtil.putInt(ctx, "reg_down", v);
	}

	public static int getDownLogin(Context ctx, int def) {
		return SharedPrefsUtil.getInt(ctx, "reg_down", def);
	}

	public static void setRandomRegister(Context ctx, int v) {
		SharedPrefsUtil.putInt(ctx, "reg_random", v);
	}

	public static int getRandomRegister(Context ctx, int def) {
		return SharedPrefsUtil.getInt(ctx, "reg_random", def);
	}

	public static void setWechatLogin(Context ctx, int v) {
		SharedPrefsUtil.putInt(ctx, "reg_wechat", v);
	}

	public static int getWechatLogin(Context ctx, int def) {
		return SharedPrefsUtil.getInt(ctx, "reg_wechat", def);
	}

	public static void setQqLogin(Context ctx, int v) {
		SharedPrefsUtil.putInt(ctx, "reg_qq", v);
	}

	public static int getQqLogin(Context ctx, int def) {
		return SharedPrefsUtil.getInt(ctx, "reg_qq", def);
	}

	public static void setWeiboLogin(Context ctx, int v) {
		SharedPrefsUtil.putInt(ctx, "reg_weibo", v);
	}

	public static int getWeiboLogin(Context ctx, int def) {
		return SharedPrefsUtil.getInt(ctx, "reg_weibo", def);
	}

	/**
	 * The agreement switch shares the same store and key prefix as the login switches above.
	 */
	public static void setAgreement(Context ctx, int v) {
		SharedPrefsUtil.putInt(ctx, "reg_agreement", v);
	}

	public static int getAgreement(Context ctx, int def) {
		return SharedPrefsUtil.getInt(ctx, "reg_agreement", def);
	}
}
