/*
 * Named getters and setters over SharedPrefsUtil for pay state: the reset-verify limit, a
 * last-modified stamp, pay success status and amount, the last pay type, and per-param checked and
 * first-checked flags. Each getter and its setter share one literal key, so both must keep the
 * same string.
 */
package com.qihoo.gamecenter.sdk.pay.paytype;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;

public class PayPrefs {
    public static SharedPreferences prefs;


    public static void setResetVerifyLimit(Context context, final long value) {

        SharedPrefsUtil.putLong(context, "user_reset_verify_limit", value);
    }

    public static void setLastModified(Context context, final long value) {

        // getLastModified reads this same key.
        SharedPrefsUtil.putLong(context, "last_modified_v105", value);
    }

    /**
     * The flag key is the base key with param appended, so each param has its own flag, and a flag
     * never set reads false.
     */
    public static boolean isAliPayDaiKouChecked(Context context, String param) {

        return SharedPrefsUtil.getBoolean(context, "ali_pay_dai_kou_checked_status" + param, false);
    }

    public static boolean isAliPayDaiKouFirstChecked(Context context, String param) {

        return SharedPrefsUtil.getBoolean(context, "ali_pay_dai_kou_is_first_checked" + param, false);
    }

    public static long getLastModified(Context context) {

        return SharedPrefsUtil.getLong2(context, "last_modified_v105");
    }

    public static String getPaySuccessStatus(Context context) {

        // Passes an empty string as the fallback value.
        return SharedPrefsUtil.getString2(context, "pay_success_status_key", "");
    }

    public static void setPaySuccessStatus(Context context, final String value) {

        SharedPrefsUtil.putString(context, "pay_success_status_key", value);
    }

    public static void setPayMoney(Context context, final String value) {

        SharedPrefsUtil.putString(context, "pay_money_key", value);
    }

    /** The pay type last chosen in the pay center (written by PayCenter) */
    public static String getLastPayType(Context context) {
        return SharedPrefsUtil.getString(context, "last_pay_type_key");
    }

    public static void setLastPayType(Context context, final String value) {
        SharedPrefsUtil.putString(context, "last_pay_type_key", value);
    }


    /**
     * Writes the flag that isAliPayDaiKouChecked reads; both sides must use an equal param string
     * to reach the same key.
     */
    public static void setAliPayDaiKouChecked(Context context, String param, final boolean val) {

        SharedPrefsUtil.putBoolean(context, "ali_pay_dai_kou_checked_status" + param, val);
    }

    public static void setAliPayDaiKouFirstChecked(Context context, String param,final boolean val) {

        SharedPrefsUtil.putBoolean(context, "ali_pay_dai_kou_is_first_checked" + param, val);
    }
}
