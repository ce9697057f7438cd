package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.HttpRequester;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.SystemPropertyWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.UrlConstants;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonArray;
import app.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FloatInfoRequest {

    /**
     * One menu gate parsed from the server's "gate" array. Fields hold the raw strings, and a
     * missing field becomes the empty string.
     */
    public static class FloatGateItem {
        public String typeCn;
        public String key;
        public String iconUrl;
        public String target;

        /**
         * Returns null for null input or if reading throws. Otherwise every field is set, using ""
         * for absent keys.
         */
        public static FloatGateItem parse(JsonObject json) {
            if (json == null) {
                return null;
            }
            try {
                FloatGateItem item = new FloatGateItem();
                item.typeCn = json.optString("type_cn", "");
                item.key = json.optString("type", "");
                item.iconUrl = json.optString("icon_url", "");
                item.target = json.optString("target", "");

                SdkLog.debug(TAG, "mTypeCN=" + item.typeCn
                        + ", mKey=" + item.key
                        + ", mIconUrl=" + item.iconUrl
                        + ", mTarget=" + item.target);

                return item;
            } catch (Throwable e) {
                SdkLog.error(TAG, "parse error ", e.getLocalizedMessage());
            }
            return null;
        }

        /**
         * Keys match case-insensitively, so "FLOAT_LIVE" maps like "float_live". Wallet, board,
         * unknown, empty and null keys all fall back to 2081, the same code as personal.
         */
        public int getFunctionCode() {
            if (!TextUtils.isEmpty(key)) {
                if (key.compareToIgnoreCase(KEY_FLOAT_SPEEDUP) == 0) {
                    return 2068;
                } else if (key.compareToIgnoreCase(KEY_FLOAT_PERSONAL) == 0) {
                    return 2081;
                } else if (key.compareToIgnoreCase(KEY_FLOAT_LIVE) == 0) {
                    return 2069;
                } else if (key.compareToIgnoreCase(KEY_FLOAT_ACTIVITY) == 0) {
                    return 2049;
                } else {
                    return 2081;
                }
            }
            return 2081;
        }

        public boolean hasKey() {
            return !TextUtils.isEmpty(key);
        }

        /**
         * Uses the same case-insensitive matching as getFunctionCode. Here wallet has its own
         * flag. Board, unknown, empty and null keys fall back to 67108960, the activity flag.
         */
        public int getFloatFlag() {
            if (!TextUtils.isEmpty(key)) {
                if (key.compareToIgnoreCase(KEY_FLOAT_SPEEDUP) == 0) {
                    return 67108967;
                } else if (key.compareToIgnoreCase(KEY_FLOAT_PERSONAL) == 0) {
                    return 67108962;
                } else if (key.compareToIgnoreCase(KEY_FLOAT_LIVE) == 0) {
                    return 67108963;
                } else if (key.compareToIgnoreCase(KEY_FLOAT_ACTIVITY) == 0) {
                    return 67108960;
                } else if (key.compareToIgnoreCase(KEY_FLOAT_WALLET) == 0) {
                    return 67108968;
                } else if (key.compareToIgnoreCase(KEY_FLOAT_BOARD) == 0) {

                }
            }
            return 67108960;
        }
    }

    public static interface FloatInfoCallback {
        void onResult(FloatConfigResult result);
    }

    /**
     * Defaults are errno -1 and redTip and showFloat 1. A result whose errno is not 0 still reads
     * as showing the float, and its gates stay empty.
     */
    public static class FloatConfigResult {
        public int errno = -1;
        public int redTip = 1;
        public int showFloat = 1;
        public String iconUrl;
        public List gates = new ArrayList();

        /**
         * Returns null for empty content or any exception while parsing. If errno is not 0, only
         * errno is filled in.
         */
        public static FloatConfigResult parse(String content) {
            if (TextUtils.isEmpty(content)) {
                return null;
            }

            try {
                JsonObject jsonResult = new JsonObject(content);
                FloatConfigResult result = new FloatConfigResult();
                result.errno = jsonResult.optInt("errno", -1);
                if (result.errno == 0) {
                    JsonObject data = jsonResult.getJSONObject("data");
                    if (data != null) {
                        // Once "data" is present, a missing "redtip" gives -1 rather than the
                        // default 1.
                        result.redTip = data.optInt("redtip", -1);
                        JsonObject icon = data.optJSONObject("icon");
                        if (icon != null) {
                            // A missing "show_float" gives -1, and FloatInitConf.shouldShow treats
                            // that as hidden.
                            result.showFloat = icon.optInt("show_float", -1);
                            result.iconUrl = icon.optString("icon_url", "");
                        }
                    }
                    JsonArray gate = data == null ? null : data.optJSONArray("gate");
                    if (gate != null) {
                        int count = gate.length();
                        for (int i = 0; i < count; i++) {
                            JsonObject obj = gate.optJSONObject(i);
                            if (obj != null) {
                                FloatGateItem item = FloatGateItem.parse(obj);
                                // Gates whose key is not one of the six known types are dropped,
                                // so every stored item passes isFloatType.
                                if (item != null && isFloatType(item.key)) {
                                    result.gates.add(item);
                                }
                            }
                        }
                    }
                }

                return result;
            } catch (Throwable e) {
                SdkLog.error(TAG, "parse error ", e.getLocalizedMessage());
            }

            return null;
        }
    }

    private static final String TAG = "FloatInfoRequest";
    public static final String KEY_FLOAT_SPEEDUP = "float_speedup";
    public static final String KEY_FLOAT_PERSONAL = "float_personal";
    public static final String KEY_FLOAT_LIVE = "float_live";
    public static final String KEY_FLOAT_ACTIVITY = "float_activity";
    public static final String KEY_FLOAT_WALLET = "float_wallet";
    public static final String KEY_FLOAT_BOARD = "float_board";

    /**
     * Returns true only for the six KEY_FLOAT_* values, compared case-insensitively. Null or empty
     * input returns false.
     */
    public static boolean isFloatType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        return type.compareToIgnoreCase(KEY_FLOAT_SPEEDUP) == 0
                || type.compareToIgnoreCase(KEY_FLOAT_PERSONAL) == 0
                || type.compareToIgnoreCase(KEY_FLOAT_LIVE) == 0
                || type.compareToIgnoreCase(KEY_FLOAT_ACTIVITY) == 0
                || type.compareToIgnoreCase(KEY_FLOAT_WALLET) == 0
                || type.compareToIgnoreCase(KEY_FLOAT_BOARD) == 0;

    }


    /**
     * The Handler binds to the calling thread, so that thread needs a Looper, and the callback
     * runs on it. The result is null when the fetch or parse fails. Returns false and never calls
     * back only when context is null.
     */
    public static boolean requestFloatInfo(final Context context, final FloatInfoCallback callback) {
        if (context == null) {
            return false;
        }

        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String ret = fetchFloatInfoJson(context);

                final FloatConfigResult result = FloatConfigResult.parse(ret);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });

            }
        });

        thread.start();

        return true;
    }

    /**
     * Blocks on network I/O, so it is only called from a worker thread. Returns null for a null
     * context or a failed request; otherwise returns the decoded body.
     */
    public static String fetchFloatInfoJson(Context context) {
        if (context == null) {
            return null;
        }

        String temp = UrlConstants.API_HOST;
        String action = "/popup/floatconf?";

        String url = temp + action;
        List query = new ArrayList();

        String appid = DeviceUtil.getAppId(context);
        String nonce = LoginModuleUtils.generateNonce();
        query.add(new LoginModuleUtils.NameValuePair("appid", appid));
        query.add(new LoginModuleUtils.NameValuePair("nonce", nonce));

        String m2 = DeviceUtil.getM2(context);
        query.add(new LoginModuleUtils.NameValuePair("m2", m2));

        String os = SystemPropertyWrap.getSystemProperty("ro.build.uiversion");
        query.add(new LoginModuleUtils.NameValuePair("os", os));
        String brand = Build.BRAND;
        query.add(new LoginModuleUtils.NameValuePair("brand", brand));

        String model = Build.MODEL;
        query.add(new LoginModuleUtils.NameValuePair("model", model));

        List post = new ArrayList();

        String access = LoginInfo.getAccessToken();
        post.add(new LoginModuleUtils.NameValuePair("access_token", access));

        String sdkver = LoginModuleUtils.getAppId();
        post.add(new LoginModuleUtils.NameValuePair("sdkver", sdkver));
        // The same desKey must reach buildQueryString, request and decodeResponse. If different
        // keys were used, the response could not be decoded.
        String desKey = LoginModuleUtils.generateShortId();
        String fullUrl = LoginModuleUtils.buildQueryString(url, query, post, post, desKey);

        SdkLog.debug(TAG, "getFloatInfosFromServer url = ", fullUrl);
        SdkLog.debug(TAG, "appid=", appid);
        SdkLog.debug(TAG, "nonce=", nonce);
        SdkLog.debug(TAG, "m2=", m2);
        SdkLog.debug(TAG, "os=" + os + ", brand=" + brand + ", model=" + model);

        String ret = HttpRequester.request(context, fullUrl, desKey);

        if (ret != null) {
            ret = LoginModuleUtils.decodeResponse(ret, desKey);
            SdkLog.debug(TAG, "getFloatInfosFromServer ret = ", ret);
        }

        return ret;
    }
}
