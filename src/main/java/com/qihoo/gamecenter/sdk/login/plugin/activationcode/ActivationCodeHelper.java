/*
 * Stores a per-user activation flag in preferences under "activated_user_" plus the qid, and logs
 * each read and write. A flag that was never written reads as false. String concatenation turns a
 * null qid into the key "activated_user_null".
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsHelper;

public class ActivationCodeHelper {
	private static final String KAY_PREX_ACTIVATION = "activated_user_";

	public static boolean isUserActivated(Context context, String qid) {
		boolean isActivated = PrefsHelper.getBoolean(context, KAY_PREX_ACTIVATION + qid, false);
		Logger.debug("ActivationCodeHelper", new Object[]{"isUserActivated, qid: ", qid, " activated: ", Boolean.valueOf(isActivated)});
		return isActivated;
	}

	public static void setUserActivated(Context context, String qid, boolean isAct) {
		Logger.debug("ActivationCodeHelper", new Object[]{"setUserActivated, qid: ", qid, " activated: ", Boolean.valueOf(isAct)});
		PrefsHelper.putBoolean(context, KAY_PREX_ACTIVATION + qid, isAct);
	}
}
