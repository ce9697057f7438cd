/*
 * Caches real-name verification state per user in a private preferences file. Each saved value is
 * the state digit followed directly by the user id, so state true for user "u1" is stored as
 * "1u1". Separate keys hold the general state, the payment-area state and a raw status flag. The
 * checks split a stored value and count it only when the stored user part equals the given id.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 实名认证工具类
 */
public class RealNameUtil {

    /**
     * 以字符串的方式写入 sharedpreferences
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putString(Context context, String key, String value){
        // context must not be null: getPrefs then returns null and edit() would throw.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * 从sharedpreferences 中获取 实名认证对象
     * @param context
     * @return
     */
    public static SharedPreferences getPrefs(Context context){
        // Returns null for a null context; getString catches the resulting exception and returns
        // its default.
        if(context == null){
            return null;
        }
        return context.getSharedPreferences("realname_rz", Context.MODE_PRIVATE);
    }

    /**
     * 保存支付专区实名认证状态
     * @param context
     * @param isPayStateValid
     * @param userid
     */

    public static void savePayRealNameState(Context context, boolean isPayStateValid, String userid){
        // true becomes "1" and false becomes "0", placed before the user id.
        int isStateValid = isPayStateValid ? 1 : 0;
        String realNameValue = isStateValid + "" + userid;
        putString(context, "pay_realname_rz_show", realNameValue);
    }

    /**
     * 保存实名认证结果状态
     *
     * @param context
     * @param isStateValid
     * @param userid
     */
    public static void saveRealNameState(Context context, boolean isStateValid, String userid) {
        int stateValide = isStateValid ? 1 : 0;
        String realNameValue = stateValide + "" + userid;
        putString(context, "realname_rz_show", realNameValue);
    }

    /**
     * 保存实名认证状态
     *
     * @param context
     * @param mStatus
     * @param userId
     */
    public static void saveRealNameFlag(Context context, int mStatus,String userId) {
        // mStatus is written as decimal text, so any int can be stored; isNotVerifiedFor reads
        // this value back and compares its state part with "0".
        String realNameValue =  mStatus + "" + userId;
        putString(context, "", realNameValue);
    }

    /**
     * 获取缓存中的实名认证状态值
     *
     * @param context
     * @return
     */
    public static String getRealNameShow(Context context) {
        // getString already turns errors into its default, so this gives "" when nothing is
        // cached.
        try {
            return getString(context, "realname_rz_show", "");
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 获取支付专区缓存中的实名信息
     *
     * @param context
     * @return
     */
    public static String getPayRealNameShow(Context context){
        return getString(context, "pay_realname_rz_show", "");
    }

    /**
     * 判断支付专区是否实名认证
     * @param context
     * @param userid
     * @return
     */
    public static boolean isPayVerified(Context context, String userid){
        // Needs at least two parts after the split: part 0 is the state flag and part 1 the stored
        // user id. userid must not be null once that check is reached.
        boolean isVerified = false;
        String payRealNameShow = getPayRealNameShow(context);
        if(payRealNameShow.contains("")){
            String[] rzResult = payRealNameShow.split("");
            if(rzResult.length > 1){
                String mUserId = rzResult[1];
                String isValid = rzResult[0];
                if (userid.equals(mUserId) && "1".equals(isValid)) {
                    isVerified = true;
                }
            }
        }
        return isVerified;
    }

    /**
     * 判断用户是否已经实名认证
     *
     * @param context
     * @param userId
     * @return
     */
    public static boolean isVerified(Context context, String userId) {
        // Same check as isPayVerified, made against the general state key.
        boolean isVerified = false;
        String realNameShow = getRealNameShow(context);
        if (realNameShow.contains("")) {
            String[] rzResult = realNameShow.split("");
            if (rzResult.length > 1) {
                String isValid = "" + rzResult[0];
                String mUserId = rzResult[1];
                if (userId.equals(mUserId) && "1".equals(isValid)) {
                    isVerified = true;
                }
            }
        }
        return isVerified;
    }

    /**
     * 判断是否未被认证
     *
     * @param context
     * @param userId
     * @return
     */
    public static boolean isNotVerifiedFor(Context context, String userId) {
        // True when the stored user differs from userId, or matches it with state "0". False when
        // fewer than two parts are stored, or when it is the same user with any other state.
        String realNameShow = getRawValue(context);
        if (realNameShow.contains("")) {
            String[] rzResult = realNameShow.split("");
            if (rzResult.length > 1) {
                String mUserId = rzResult[1];
                String originState = rzResult[0];
                if (userId.equals(mUserId) && "0".equals(originState)) {
                    return true;
                } else if (!userId.equals(mUserId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取缓存数据源
     *
     * @param context
     * @return
     */
    public static String getRawValue(Context context) {
        // Reads the same key that saveRealNameFlag writes.
        return getString(context, "", "");
    }

    /**
     * 读取字符串值，出错时返回默认值
     *
     * @param context
     * @return
     */
    public static String getString(Context context, String key,
                                     String def) {
        // Any exception, including the one caused by a null context, returns def.
        try {
            SharedPreferences prefs = getPrefs(context);
            return prefs.getString(key, def);
        } catch (Exception e) {

        }
        return def;
    }

    /**
     * 获取实名认证来源
     *
     * @param intent
     * @return
     */
    public static String getCallSource(Intent intent) {
        // A call from outside the SDK, where is_in_sdk_call is absent or false, reports "outside".
        // Otherwise the real_name_from extra is returned, which is null when it is unset.
        if (!intent.getBooleanExtra("is_in_sdk_call", false)) {
            return "outside";
        } else {
            return intent.getStringExtra("real_name_from");
        }
    }
}
