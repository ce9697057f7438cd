/*
 * Records whether the user accepted the privacy clause, in a private preferences file kept apart
 * from the default one; the answer is false until setAgreed(true) has been saved.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyPrefs {
    public static String KEY_PRIVACY_AGREED = "PRIVACY_CLAUSE_IS_AGREE";


    public static void putBoolean(Context context,String key,boolean value){
        SharedPreferences.Editor editor = getPrivacyPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns null for a null context, so putBoolean and getBoolean, which call methods on the
     * result, need a non-null context.
     */
    public static SharedPreferences getPrivacyPrefs(Context context){
        if(context == null){
            return null;
        }
        return context.getSharedPreferences("privacy_enter", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        SharedPreferences prefs = getPrivacyPrefs(ctx);
        return prefs.getBoolean(key, def);
    }

    public static void setAgreed(Context context, boolean value) {
        putBoolean(context, KEY_PRIVACY_AGREED, value);
    }

    public static boolean isAgreed(Context context) {
        return getBoolean(context, KEY_PRIVACY_AGREED, false);
    }

}
