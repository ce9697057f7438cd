package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

public class LoginConfigHelper {
	
	private static final String PREFS_LOGIN_OPEN = "onekeylogin_open"; // 是否允许一键登录
	private static final String QUICKREGISTER_RANDOM_ACCOUNT_SIM = "quick_register_random_account_sim"; // 快速注册是否允许手机随机生成 有sim卡
	private static final String QUICKREGISTER_RANDOM_ACCOUNT_NOSIM = "quick_register_random_account_nosim"; // 快速注册是否允许手机随机生成 无sim卡
	private static final String PARTNER_LOGIN_URL = "qiku_login_url"; // 启动其他渠道app登录地址
	private static final String LOGIN_SUCCESS_TIPS = "login_success_tips"; // 登录成功提示语
	private static final String UPLINE_NUMBER = "upline_number"; // 游戏上下线人数

	private final static String LOGIN_CFG = "qh_login_cfg";

	public static void setOneKeyLoginOff(Context context, boolean off) {
		Logger.logVerbose("LoginLogicConfigHelper", "setIsOneKeyLoginOff: ", off);
		SharedPrefsUtil.putLongInFile(context, PREFS_LOGIN_OPEN,
				off ? 1L : 0L, LOGIN_CFG);
	}
	
	/**
	 * 允许是否手机号随机生成 true 表示可以， false 表示不能
	 * @param context
	 * @param isRandomAccountSim
     */
	public static void setQuickRegisterRandomAccountSim(Context context, boolean isRandomAccountSim) {
		Logger.logVerbose("LoginLogicConfigHelper", "setIsQuickRegisterRandomAccountSim: ", isRandomAccountSim);
		SharedPrefsUtil.putLongInFile(context, QUICKREGISTER_RANDOM_ACCOUNT_SIM,
				isRandomAccountSim ? 1L : 0L, LOGIN_CFG);
	}

	/**
	 * 允许是否手机号随机生成 true 表示可以， false 表示不能
	 * @param context
	 * @param isRandomAccountNoSim
	 */
	public static void setQuickRegisterRandomAccountNoSim(Context context, boolean isRandomAccountNoSim) {
		Logger.logVerbose("LoginLogicConfigHelper", "setIsQuickRegisterRandomAccountNoSim: ", isRandomAccountNoSim);
		SharedPrefsUtil.putLongInFile(context, QUICKREGISTER_RANDOM_ACCOUNT_NOSIM,
				isRandomAccountNoSim ? 1L : 0L, LOGIN_CFG);
	}

	/**
	 * 用用户名替换登陆成功提示语中的 /*user*&#47; 占位符
	 */
	public static String buildLoginSuccessMessage(Context context,
			String userName) {
		// String.replace swaps every occurrence of the placeholder, and a null or empty name
		// becomes "". With the default template and the name "user01", the result is
		// "user01，欢迎回来！".
		return getLoginSuccessTips(context).replace("/*user*/",
				TextUtils.isEmpty(userName)?"":userName);
	}

	/**
	 * 快速注册是否允许随机生成账号，按有无sim卡分别读取配置，默认允许
	 */
	public static boolean isQuickRegisterRandomAccount(Context context, boolean havePhoneNumber) {
		Logger.logVerbose("LoginLogicConfigHelper", "isQuickRegisterRandomAccount entry! simcard: ", havePhoneNumber);
		// havePhoneNumber picks the SIM key, otherwise the no-SIM key; each is written only by its
		// own setter.
		String keyPrefs = havePhoneNumber ? QUICKREGISTER_RANDOM_ACCOUNT_SIM : QUICKREGISTER_RANDOM_ACCOUNT_NOSIM;
		// The default of 1 means random accounts are allowed until a setter has stored 0.
		long val = SharedPrefsUtil.getLongFromFile(context, keyPrefs, 1L, LOGIN_CFG);
		Logger.logVerbose("LoginLogicConfigHelper", "key: ", keyPrefs, " val: ", val);
		return 1L == val;
	}

	// 是否允许一键登录
	public static boolean isOneKeyLoginEnabled(Context context) {
		// An unset key reads as 1, so one-key login counts as enabled until a 0 is stored.
		return (1L == SharedPrefsUtil.getLongFromFile(context, PREFS_LOGIN_OPEN,
				1L, LOGIN_CFG));
	}
	

	/**
	 * 保存合作方登陆地址，保存后取地址用保存的地址。
	 * @param context
	 * @param loginUrl
	 */
	public static void setPartnerLoginUrl(Context context,
			String loginUrl) {
		Logger.logVerbose("LoginLogicConfigHelper", "setPartnerLoginUrl: ", loginUrl);
		SharedPrefsUtil.putStringInFile(context, PARTNER_LOGIN_URL,
				loginUrl, LOGIN_CFG);
	}
	
	/**
	 * 获取合作方登陆地址，如果没有保存，则用默认地址
	 * @param context
	 * @return
	 */
	public static String getPartnerLoginUrl(Context context) {
		 String url = SharedPrefsUtil.getStringFromFile(context, PARTNER_LOGIN_URL,
				"", LOGIN_CFG);
		 // Both a never-saved value and a saved empty string fall back to the built-in address, so
		 // saving "" restores the default.
		 if (TextUtils.isEmpty(url)) { // 用默认地址
			 url = "http://passport.partner.example/update/game.html";
		 }
		 Logger.logVerbose("LoginLogicConfigHelper", new Object[]{"getPartnerLoginUrl: " + url});
		return url;
	}

	/**
	 * 保存登陆成功的提示语
	 * @param context
	 * @param tips
	 */
	public static void setLoginSuccessTips(Context context,
			String tips) {
		Logger.logVerbose("LoginLogicConfigHelper", "setLoginSuccessTips: ", tips);
		SharedPrefsUtil.putStringInFile(context, LOGIN_SUCCESS_TIPS,
				tips, LOGIN_CFG);
	}


	/**
	 * 获取登陆成功的提示语，如果没有保存，则用默认的提示语
	 * @param context
	 * @return
	 */
	public static String getLoginSuccessTips(Context context) {
		String tips = SharedPrefsUtil.getStringFromFile(context, LOGIN_SUCCESS_TIPS,
				"", LOGIN_CFG);
		// The default greeting starts with the placeholder, so buildLoginSuccessMessage puts the
		// name first.
		if(TextUtils.isEmpty(tips)) {
			tips = "/*user*/，欢迎回来！";
		}
		Logger.logVerbose("LoginLogicConfigHelper", new Object[]{"getLoginSuccessTips: " + tips});
		return tips;
	}

	/**
	 * 保存游戏上下线人数
	 * @param context
	 * @param uplineNumStr
	 */
	public static void setUplineNumber(Context context, String uplineNumStr) {
		// With a null context the value is silently not saved.
		if (context == null) {
			return;
		}
		SharedPrefsUtil.putStringInFile(context, UPLINE_NUMBER, uplineNumStr, LOGIN_CFG);
	}

	/**
	 * 从文件中获取游戏上下线人数字符串
	 * @param context
	 * @param value
     * @return
     */
	public static String getUplineNumber(Context context, String value) {
		// The caller's value is returned both when the context is null and when nothing has been
		// saved.
		if (context == null) {
			return value;
		}
		return SharedPrefsUtil.getStringFromFile(context, UPLINE_NUMBER, value, LOGIN_CFG);
	}
}
