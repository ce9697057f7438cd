/*
 * Requests a user's coupon totals with the same sign-then-encrypt scheme as the coupon list query,
 * and parses the reply into a CouponTotalResult. buildParams needs only a user id and an access
 * token, and adds the app key and a timestamp in seconds. It signs the sorted map and sends only
 * the encrypted "k" and "d" entries. When error_code is 0, parseResponse reads the valid_coupons
 * value and the per-status counts from the "total_coupon" object.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import app.json.JsonObject;
import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import java.util.Map;
import java.util.TreeMap;

public class QueryCouponTotalTask extends BaseHttpTask {

    private final static String TAG = "QueryCouponTotalTask";

    public QueryCouponTotalTask(Context context, BaseHttpTask.Callback callback) {
        super(context, callback, true);
    }

    @Override
    public String getCachedResult(Context context, String... list) {
        // No cached reply is offered for this query.
        return null;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    @Override
    public String getUrl() {
        return "https://api.example/coupon/query_total.json";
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
     * Argument 0 is the user id and argument 1 the access token. If either is null or empty, the
     * method logs and returns null.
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

        // TreeMap orders keys alphabetically before they reach signParams, and ts is the current
        // time in whole seconds.
        Map pairs = new TreeMap();
        pairs.put("user_id", user_id);
        pairs.put("app_key", DeviceUtil.getAppKey(context));
        pairs.put("access_token", access_token);
        pairs.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));
        String signedQuery = DeviceUtil.signParams(pairs, DeviceUtil.getAppSecret(context));
        // The signed parameters carry the access token, so they are not logged
        PayModuleLog.logInfo(TAG, "params built");
        Map requestParams = pairs;
        if (this.isEncrypted()) {
            // A new key per build is stored in the inherited AESSecret field. It is sent only in
            // encrypted form as "k", while "d" is the signed string encrypted with it.
            AESSecret = DeviceUtil.generateKey();
            String encryptedData = EncryptUtil.encryptDes(signedQuery, AESSecret);
            String encryptedKey = CryptoManager.getInstance().encrypt(AESSecret);
            // The plain map is replaced, so only k and d are sent.
            requestParams = new TreeMap();
            requestParams.put("k", encryptedKey);
            requestParams.put("d", encryptedData);
            PayModuleLog.logInfo(TAG, this.getUrl(), "?k=", encryptedKey, "&d=", encryptedData);
        }
        return requestParams;
    }

    public CouponTotalResult parseResponse(JsonObject jsonObject) {
        if (jsonObject != null) {
            PayModuleLog.logInfo(TAG, "getHttpResp remoteContent=" + jsonObject.toString());
            CouponTotalResult couponTotalResult = new CouponTotalResult();
            // A missing error_code becomes -1, so without an explicit 0 the counts and
            // valid_coupons stay null.
            CouponTotalResult.setErrorCode(couponTotalResult, jsonObject.optInt("error_code", -1));
            CouponTotalResult.setErrorMsg(couponTotalResult, jsonObject.optString("error"));
            if (couponTotalResult.isSuccess()) {
                CouponTotalResult.setValidCoupons(couponTotalResult, jsonObject.optString("valid_coupons"));
                JsonObject data = (JsonObject) jsonObject.opt("total_coupon");
                if (data != null) {
                    PayModuleLog.logInfo(TAG, "getHttpResp data=" + data.toString());
                    // Keys "1", "2" and "3" are the status codes that QueryCouponTask maps to
                    // usable, used and expired. The counts are kept as strings, not parsed as
                    // numbers.
                    CouponTotalResult.setUsableCount(couponTotalResult, data.optString("1"));
                    CouponTotalResult.setUsedCount(couponTotalResult, data.optString("2"));
                    CouponTotalResult.setExpiredCount(couponTotalResult, data.optString("3"));

                } else {
                    // With no total_coupon object, every count is set to "0" rather than left
                    // null, so callers of a successful reply without totals see zeros.
                    CouponTotalResult.setUsableCount(couponTotalResult, "0");
                    CouponTotalResult.setUsedCount(couponTotalResult, "0");
                    CouponTotalResult.setExpiredCount(couponTotalResult, "0");
                }
            }
            return couponTotalResult;
        }

        // Only a null reply object yields a null result; any other reply gives a result, even on
        // error.
        return null;
    }

    /**
     * Reply holder whose static setters write a field and return the written value; the getters
     * expose the counts as strings.
     */
    public static class CouponTotalResult {
        public int errorCode;
        public String errorMsg;
        public String validCoupons;
        public String usedCount;
        public String expiredCount;
        public String usableCount;

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        public String getUsableCount() {
            return usableCount;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getValidCoupons() {
            return validCoupons;
        }

        public String getUsedCount() {
            return usedCount;
        }

        public String getExpiredCount() {
            return expiredCount;
        }

        public static String setErrorMsg(CouponTotalResult couponTotalResult, String str) {
            couponTotalResult.errorMsg = str;
            return str;
        }

        public static int setErrorCode(CouponTotalResult couponTotalResult, int i) {
            couponTotalResult.errorCode = i;
            return i;
        }

        public static String setValidCoupons(CouponTotalResult couponTotalResult, String str) {
            couponTotalResult.validCoupons = str;
            return str;
        }

        public static String setUsableCount(CouponTotalResult couponTotalResult, String str) {
            couponTotalResult.usableCount = str;
            return str;
        }

        public static String setUsedCount(CouponTotalResult couponTotalResult, String str) {
            couponTotalResult.usedCount = str;
            return str;
        }

        public static String setExpiredCount(CouponTotalResult couponTotalResult, String str) {
            couponTotalResult.expiredCount = str;
            return str;
        }
    }
}
