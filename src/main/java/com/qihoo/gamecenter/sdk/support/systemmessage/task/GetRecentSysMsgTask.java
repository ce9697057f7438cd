/*
 * Fetches a user's latest system messages and several badge flags with a signed GET request, then
 * turns the response content into a Result. HttpAsyncTask drives it: request calls buildUrl on the
 * worker thread, and handleResponse later passes the response's content object to parseResponse,
 * which delegates to parseResult. The POST hooks return null and are not used while isPost stays
 * false, as the constructor sets it.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonArray;
import app.json.JsonObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 获取用户最新的系统消息
 */
public class GetRecentSysMsgTask extends HttpAsyncTask {


    public GetRecentSysMsgTask(Context context, ResultCallback callback) {
        // Passing false for isPost makes request take the GET branch and call buildUrl.
        super(context, callback, false);
    }

    @Override
    public String getPostUrl() {
        return null;
    }

    @Override
    public Map getPostParams(Context context, String... params) {
        return null;
    }

    @Override
    public String buildUrl(Context context, String... params) {
        // 检测用户id
        String userId = getArg(0, params);
        // A null URL makes request skip the network call and return its fallback JSON instead.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        // 参数
        Map queryParams = new TreeMap();
        // TreeMap keeps keys sorted (app_key before user_id), so the signed query is always built
        // from the same key order.
        queryParams.put("app_key", DeviceUtil.getAppKey(context));
        queryParams.put("user_id", userId);

        // 拼接url
        StringBuilder url = new StringBuilder();
        url
                .append("https://api.example/msg/get_latest.json")
                .append("?")
                .append(DeviceUtil.buildSignedQuery(queryParams, DeviceUtil.getSignKey(context)));

        SdkLog.logDebug("GetRecentSysMsgTask", "req url = " + url);
        return url.toString();
    }

    @Override
    public Object parseResponse(JsonObject response) {
        // The object given here is the response's content object, not the top level, so the
        // error_code read in parseResult is the one nested inside content.
        return parseResult(response);
    }

    public Result parseResult(JsonObject response) {
        SdkLog.logDebug("GetRecentSysMsgTask", "get http res entry!, content: ", response);
        // A null content object yields null rather than an empty Result.
        if (response != null) {
            // 解析数据
            Result result = new Result();
            // A missing error_code leaves -1, the same value as the field default.
            result.errorCode = response.optInt("error_code", -1);
            result.errorMsg = response.optString("error");

            // All parsing sits in one try block, so an exception partway through keeps the fields
            // already set, leaves later ones at their defaults, and still returns the result.
            try {
                // 解析系统消息
                JsonArray _sysMsgs = response.optJSONArray("msgs");
                if (_sysMsgs != null) {
                    int length = _sysMsgs.length();
                    SystemMessage sysMsg = null;
                    for (int i = 0; i < length; i++) {
                        // Each array element gets its own SystemMessage, so list entries never
                        // share state.
                        sysMsg = new SystemMessage();
                        JsonObject jo = _sysMsgs.objectAt(i);
                        sysMsg.parseJson(jo);
                        result.getMsgs().add(sysMsg);
                    }
                }

                // 解析服务通知new标识
                JsonObject _sysNotice = response.optJSONObject("new_cnts");
                if (_sysNotice != null) {
                    // True only when the value is exactly 1: 0, 2 or a missing key give false, and
                    // a missing new_cnts section keeps the default false.
                    result.customerService = (_sysNotice.optInt("customer_service") == 1);
                }

                // 解析引导版本
                JsonObject _guides = response.optJSONObject("pkg_conf");
                if (_guides != null) {
                    // guideVer stays null when pkg_conf is absent and becomes "" when the section
                    // exists but lacks the key; the literal text "null" is also turned into "".
                    result.guideVer = _guides.optString("guide_ver", "");
                    if ("null".equals(result.guideVer)) {
                        result.guideVer = "";
                    }
                }

                // 解析福利中心new标识
                JsonObject appConf = response.optJSONObject("app_conf");
                // welfare, gift and wallet below follow the same rule as guideVer: null when their
                // section is absent, otherwise the string with "null" normalized to "".
                if (null != appConf) {
                    result.welfare = appConf.optString("welfare", "");
                    if ("null".equals(result.getWelfare())) {
                        result.welfare = "";
                    }
                    result.gift = appConf.optString("gift", "");
                    if ("null".equals(result.getGift())) {
                        result.gift = "";
                    }
                }

                // 解析个人中心new标识
                JsonObject userConf = response.optJSONObject("user_conf");
                if (null != userConf) {
                    result.wallet = userConf.optString("wallet", "");
                    if ("null".equals(result.getWallet())) {
                        result.wallet = "";
                    }
                }
            } catch (Exception e) {
                SdkLog.logError("GetRecentSysMsgTask", e.toString());
            }

            return result;
        }
        return null;
    }


    /**
     * parseResult writes these public fields directly; the getters only read them back.
     */
    public static class Result {
        public int errorCode = -1;
        public String errorMsg;
        public ArrayList msgs = new ArrayList();
        public boolean customerService = false;
        public String guideVer;
        public String welfare;
        public String gift;
        public String wallet;

        public ArrayList getMsgs() {
            return msgs;
        }

        /**
         * 是否显示客服通知标识
         */
        public boolean isCustomerService() {
            return customerService;
        }

        public String getWelfare() {
            return welfare;
        }

        public String getGift() {
            return gift;
        }

        public String getWallet() {
            return wallet;
        }
    }
}
