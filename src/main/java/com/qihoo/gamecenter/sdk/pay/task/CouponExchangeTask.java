/*
 * Redeems a coupon exchange code and turns the JSON reply into a CouponExchangeResult. The base
 * task gets a signed GET URL from buildRequestUrl, and buildRequestParams gives it nothing.
 * isEncrypted reports true for the base class. On errno 0, the "data" object becomes a Coupon with
 * mapped status words and a list of valid apps.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * The result type handed to the callback is CouponExchangeResult, built by parseResponse.
 */
public class CouponExchangeTask extends BaseHttpTask<CouponExchangeTask.CouponExchangeResult> {

    /**
     * The URL ends in '?', so the signed query string can be appended straight onto it.
     */
    public static final String COUPON_EXCHANGE_URL = "http://vouchers"
            + (DebugFlags.isTestEnv() ? ".staging" : "")
            + ".hub-service.example/9/coupon/exchange?";

    /**
     * The boolean argument is ignored, and false is always passed to the base constructor.
     */
    public CouponExchangeTask(Context mContext, Callback<CouponExchangeResult> callback, boolean b) {
        super(mContext, callback, false);
    }

    /**
     * Holds the server's errno, errmsg and time. data is filled only on success when the payload
     * parses.
     */
    public static class CouponExchangeResult {

        public int errno;

        public Coupon data;

        public String errmsg;

        public String time;

        public boolean isSuccess() {
            // Success means errno 0. A reply without errno gets -1 in parseResponse and so fails.
            return errno == 0;
        }

        public Coupon getData() {
            return this.data;
        }

        public String getErrmsg() {
            return this.errmsg;
        }
    }

    @Override
    public Map buildRequestParams(Context context, String... param) {
        return null;
    }

    @Override
    public String buildRequestUrl(Context context, String... param) {
        String qihooId = getParam(0, param);
        if (TextUtils.isEmpty(qihooId)) {
            PayModuleLog.logDebug("CouponExchangeTask", "CouponExchangeTask: qihooId is null!");
            return null;
        }
        String at = getParam(1, param);
        if (TextUtils.isEmpty(at)) {
            PayModuleLog.logDebug("CouponExchangeTask", "CouponExchangeTask: access token is null!");
            return null;
        }
        String exchgCode = getParam(2, param);
        if (TextUtils.isEmpty(exchgCode)) {
            PayModuleLog.logDebug("CouponExchangeTask", "CouponExchangeTask: type is null!");
            return null;
        }
        TreeMap treeMap = new TreeMap();
        treeMap.put("user_id", qihooId);
        treeMap.put("app_key", DeviceUtil.getAppKey(context));
        treeMap.put("access_token", at);
        treeMap.put("code", exchgCode);
        // The timestamp is in seconds: 1700000000123 ms becomes "1700000000".
        treeMap.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        sb.append(COUPON_EXCHANGE_URL);
        String query = DeviceUtil.signAndBuildQuery(treeMap, DeviceUtil.getAppSecret(context));
        sb.append(query);
        String requestUrl = sb.toString();
        PayModuleLog.logInfo("CouponExchangeTask", "req url = " + requestUrl);
        return requestUrl;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    @Override
    public String getUrl() {
        return COUPON_EXCHANGE_URL;
    }

    @Override
    public CouponExchangeResult parseResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        PayModuleLog.logInfo("CouponExchangeTask", "getHttpResp remoteContent=" + jsonObject.toString());
        CouponExchangeResult couponExchangeResult = new CouponExchangeResult();
        couponExchangeResult.errno = jsonObject.optInt("errno", -1);
        couponExchangeResult.errmsg = jsonObject.optString("errmsg");
        couponExchangeResult.time = jsonObject.optString("time");
        if (couponExchangeResult.isSuccess()) {
            try {
                // getJSONObject throws when "data" is missing. The catch below then leaves data
                // null while errno still says success.
                JSONObject data = jsonObject.getJSONObject("data");
                PayModuleLog.logInfo("CouponExchangeTask", "getHttpResp data=" + data.toString());
                Coupon coupon = new Coupon();
                coupon.setBalance(data.optString("balance"));
                coupon.setCouponLimit(data.optString("coupon_limit"));
                coupon.setValidBegin(data.optString("valid_begin"));
                coupon.setValidEnd(data.optString("valid_end"));
                String state = data.optString("coupon_status");
                PayModuleLog.logInfo("CouponExchangeTask", "state=" + state);
                // Status codes "1", "2" and "3" become "using", "future" and "soon". Any other
                // value, including empty, is stored unchanged.
                if (state.equals("1")) {
                    state = "using";
                } else if (state.equals("2")) {
                    state = "future";
                } else if (state.equals("3")) {
                    state = "soon";
                }
                coupon.setStatus(state);
                JSONArray jsonArray = data.optJSONArray("valid_apps");
                // valid_apps is set only when the array is present and non-empty, and each element
                // is stored as its toString form.
                if (jsonArray != null && jsonArray.length() > 0) {
                    String[] strArr = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        strArr[i] = jsonArray.get(i).toString();
                    }
                    coupon.setValidApps(strArr);
                }
                couponExchangeResult.data = coupon;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return couponExchangeResult;
    }
}
