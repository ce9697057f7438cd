/*
 * Builds and sends a signed, encrypted request for a user's coupon list, then turns the JSON reply
 * into a CouponQueryResult. The BaseHttpTask hooks buildRequestParams and parseJson only forward
 * to buildParams and parseResponse, which hold the real work. buildParams checks five positional
 * arguments and adds the app key and a timestamp in seconds. It signs the sorted map, then
 * replaces it with just an encrypted key "k" and payload "d". When error_code is 0, parseResponse
 * maps each coupon and turns its numeric status into a word, using the reply's "time" to flag
 * coupons that end within two days.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import app.json.JsonArray;
import app.json.JsonException;
import app.json.JsonObject;
import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class QueryCouponTask extends BaseHttpTask {

    private static final String TAG = "QueryCouponTask";

    public QueryCouponTask(Context context, BaseHttpTask.Callback callback) {
        super(context, callback, true);
    }

    @Override
    public String getCachedResult(Context context, String... list) {
        // No cached reply is offered for this query.
        return null;
    }

    @Override
    public boolean isEncrypted() {
        // Always true, so buildParams always takes the encryption branch and never returns the
        // plain map.
        return true;
    }

    @Override
    public String getUrl() {
        return "https://api.example/coupon/query.json";
    }

    @Override
    public Map buildRequestParams(Context context, String... args) {
        return buildParams(context, args);
    }

    @Override
    public Object parseJson(JsonObject jsonObject) {
        return parseResponse(jsonObject);
    }

    /**
     * Arguments are read by position: user id, access token, type, status, and the value sent as
     * "stpos". If any one is null or empty, the method logs and returns null, so no request map is
     * produced.
     */
    public Map buildParams(Context context, String... params) {
        String user_id = getParam(0, params);
        if (TextUtils.isEmpty(user_id)) {
            PayModuleLog.logDebug(TAG, "QueryCouponTask: acmeId is null!");
            return null;
        }

        String access_token = getParam(1, params);
        if (TextUtils.isEmpty(access_token)) {
            PayModuleLog.logDebug(TAG, "QueryCouponTask: access token is null!");
            return null;
        }

        String type = getParam(2, params);
        if (TextUtils.isEmpty(type)) {
            PayModuleLog.logDebug(TAG, "QueryCouponTask: type is null!");
            return null;
        }

        String status = getParam(3, params);
        if (TextUtils.isEmpty(status)) {
            PayModuleLog.logDebug(TAG, "QueryCouponTask: status is null!");
            return null;
        }

        String stops = getParam(4, params);
        if (TextUtils.isEmpty(stops)) {
            PayModuleLog.logDebug(TAG, "QueryCouponTask: stops is null!");
            return null;
        }

        // TreeMap keeps keys in natural string order, so signParams sees them alphabetically
        // whatever the put order.
        Map pairs = new TreeMap();
        pairs.put("user_id", user_id);
        pairs.put("app_key", DeviceUtil.getAppKey(context));
        pairs.put("access_token", access_token);
        pairs.put("type", type);
        pairs.put("status", status);
        pairs.put("stpos", stops);
        // Timestamp in whole seconds: integer division drops the milliseconds, e.g. 12345 ms gives
        // 12.
        pairs.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));
        // The signed string is built from the full plain map before that map is swapped out below.
        // Only this string, not the map, goes into the encrypted payload.
        String signedQuery = DeviceUtil.signParams(pairs, DeviceUtil.getAppSecret(context));
        // The signed parameters carry the access token, so they are not logged
        PayModuleLog.logInfo(TAG, "params built");
        Map requestParams = pairs;
        if (this.isEncrypted()) {
            // A fresh key is generated on every build and kept in the inherited AESSecret field
            // rather than a local, so it stays on the task instance after this method returns.
            AESSecret = DeviceUtil.generateKey();
            String encryptedData = EncryptUtil.encryptDes(signedQuery, AESSecret);
            // The key travels only in encrypted form, through CryptoManager, as "k". "d" holds the
            // signed string encrypted with that key.
            String encryptedKey = CryptoManager.getInstance().encrypt(AESSecret);
            // A new map replaces the plain one, so the request carries just these two entries.
            requestParams = new TreeMap();
            requestParams.put("k", encryptedKey);
            requestParams.put("d", encryptedData);
            PayModuleLog.logInfo(TAG, this.getUrl(), "?k=", encryptedKey, "&d=", encryptedData);
        }
        return requestParams;
    }

    public CouponQueryResult parseResponse(JsonObject jsonObject) {
        if (jsonObject != null) {
            PayModuleLog.logInfo(TAG, "getHttpResp remoteContent=" + jsonObject.toString());
            CouponQueryResult couponQueryResult = new CouponQueryResult();
            // A missing error_code defaults to -1, which isSuccess treats as failure, so coupons
            // are read only when the server reports 0.
            CouponQueryResult.setErrorCode(couponQueryResult, jsonObject.optInt("error_code", -1));
            CouponQueryResult.setErrorMsg(couponQueryResult, jsonObject.optString("error"));
            // The server's "time" is kept because isWithinTwoDays compares coupon end dates
            // against it rather than against the device clock.
            CouponQueryResult.setTime(couponQueryResult, jsonObject.optString("time"));
            if (couponQueryResult.isSuccess()) {
                try {
                    // A JsonException here or inside the loop ends parsing. Coupons added so far
                    // stay in the list, and the result is still returned with its error code.
                    JsonArray coupons = jsonObject.getJSONArray("coupons");
                    if (coupons != null && coupons.length() > 0) {
                        int i = 0;
                        while (i < coupons.length()) {
                            Coupon coupon = new Coupon();
                            coupon.setCouponSource(((JsonObject) coupons.get(i)).optString("coupon_source"));
                            coupon.setCode(((JsonObject) coupons.get(i)).optString("code"));
                            coupon.setBalance(((JsonObject) coupons.get(i)).optString("balance"));
                            coupon.setCouponLimit(((JsonObject) coupons.get(i)).optString("coupon_limit"));
                            coupon.setValidBegin(((JsonObject) coupons.get(i)).optString("valid_begin"));
                            coupon.setValidEnd(((JsonObject) coupons.get(i)).optString("valid_end"));

                            String state = ((JsonObject) coupons.get(i)).optString("coupon_status");     //1: 可用  2: 已使用  3: 已过期  4: 未生效，5: 已废弃
                            PayModuleLog.logInfo(TAG, "state=" + state);

                            // Codes 1 to 5 become words, and any other value is stored unchanged.
                            // A usable coupon becomes "soon" instead of "using" when its valid_end
                            // lies 0 to 2 days after the reply time.
                            if (state.equals("1")) {
                                state = "using";
                                if (isWithinTwoDays(CouponQueryResult.getTime(couponQueryResult), coupon.getValidEnd())) {
                                    state = "soon";
                                }
                            } else if (state.equals("2")) {
                                state = "used";
                            } else if (state.equals("3")) {
                                state = "invalid";
                            } else if (state.equals("4")) {
                                state = "future";
                            } else if (state.equals("5")) {
                                state = "discard";
                            }
                            coupon.setStatus(state);

                            // valid_apps is optional. When it is absent or empty, setValidApps is
                            // never called; otherwise each element is stored via toString.
                            JsonArray valid_apps = ((JsonObject) coupons.get(i)).optJSONArray("valid_apps");
                            if (valid_apps != null && valid_apps.length() > 0) {
                                String[] strings = new String[valid_apps.length()];
                                for (int j = 0; j < valid_apps.length(); j++) {
                                    strings[j] = valid_apps.get(j).toString();
                                }
                                coupon.setValidApps(strings);
                            }
                            CouponQueryResult.getCoupons(couponQueryResult).add(coupon);
                            i++;
                        }
                    }
                } catch (JsonException e) {
                    e.printStackTrace();
                }
            }
            return couponQueryResult;
        } else {
            return null;
        }
    }

    /**
     * dateTime holds currTime and nowTime holds validEnd, and the result is true only when
     * validEnd minus currTime is 0 to 2 whole days. Both strings are parsed with yyyy-MM-dd in the
     * default time zone. parse reads from the start of the text, so any trailing clock time is
     * ignored.
     */
    private boolean isWithinTwoDays(String currTime, String validEnd) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dateTime = null;
        Date nowTime = null;
        try {
            dateTime = sdf.parse(currTime);
            nowTime = sdf.parse(validEnd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (nowTime != null && dateTime != null) {
            long duration = nowTime.getTime() - dateTime.getTime();
            // Integer division truncates toward zero: an end two days later gives 2 and true,
            // three days later gives 3 and false, and one day earlier gives -1 and false.
            long days = duration / (1000 * 60 * 60 * 24);
            if (days > 2) {
                return false;
            }
            if (days > 2 || days < 0) {
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds one coupon query reply. Only parseResponse fills coupons, which stays empty on failure
     * or when the reply lists none.
     */
    public static class CouponQueryResult {

        public int errorCode;
        public String errorMsg;
        public String time;

        public ArrayList coupons = new ArrayList();

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        public ArrayList getCoupons() {
            return this.coupons;
        }

        /**
         * The static setters and getters take the target instance explicitly and return the value
         * written; parseResponse uses them to fill the fields.
         */
        public static String setErrorMsg(CouponQueryResult couponQueryResult, String str) {
            couponQueryResult.errorMsg = str;
            return str;
        }

        public static int setErrorCode(CouponQueryResult couponQueryResult, int i) {
            couponQueryResult.errorCode = i;
            return i;
        }

        public static String setTime(CouponQueryResult couponQueryResult, String str) {
            couponQueryResult.time = str;
            return str;
        }

        public static String getTime(CouponQueryResult couponQueryResult) {
            return couponQueryResult.time;
        }

        public static ArrayList getCoupons(CouponQueryResult couponQueryResult) {
            return couponQueryResult.coupons;
        }
    }
}
