/*
 * Reshapes the JSON result of a real-name verification query into one response format.
 * parseRealNameResult reads error_code, error_msg and content, then rebuilds the reply through
 * buildResponse. buildResponse fills a missing user id from AccountCache and a missing status with
 * "0".
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountCache;

/**
 * 实名认证结果解析
 *
 */
public class RealNameResultParser {
    /**
     * Always writes error_code and error_msg, and adds a content block holding one user object
     * only when errorCode is 0. Exceptions are swallowed, so the returned string holds whatever
     * was put before the failure.
     */
    public static String buildResponse(int errorCode, String errorMsg, String userid, String status) {
        app.json.JsonObject jsonObject = new app.json.JsonObject();
        try {
            jsonObject.put("error_code", errorCode);
            jsonObject.put("error_msg", errorMsg);
            if (errorCode == 0) {
                app.json.JsonObject contentObject = new app.json.JsonObject();
                app.json.JsonArray array = new app.json.JsonArray();
                app.json.JsonObject userObject = new app.json.JsonObject();
                if (TextUtils.isEmpty(userid)) {
                    userid = AccountCache.getUserId();
                }
                userObject.put("", userid);
                if (TextUtils.isEmpty(status)) {
                    status = "0";
                }
                userObject.put("status", status);
                array.put(userObject);
                contentObject.put("", array);
                jsonObject.put("content", contentObject);
            }
        } catch (Throwable e) {
        }
        return jsonObject.toString();
    }

    /**
     * "realname_interrupt" is returned unchanged. Empty input, unparsable JSON and non-zero codes
     * other than -1 all give the fixed -3002 reply. Code -1 becomes a success with status "0" for
     * the cached user, and code 0 is rebuilt from its content.
     */
    public static String parseRealNameResult(String result) {
        if ("realname_interrupt".equals(result)) {
            return result;
        }
        String responseResult = "{\"error_code\":-3002, \"error_msg\":\"实名查询异常，请手动调用查询接口查询\"}";

        if (TextUtils.isEmpty(result)) {
            return responseResult;
        }
        try {
            app.json.JsonObject resultObject = new app.json.JsonObject(result);
            int errorCode = JsonUtil.getInt(resultObject, "error_code");
            String errorMsg = JsonUtil.getString(resultObject, "error_msg");
            if (errorCode != 0) {
                // -1 is turned into a success reply, not passed on as an error.
                if (errorCode == -1) {
                    responseResult = buildResponse(0, "", null, "0");
                }
            } else {
                // If content cannot be read, the caller gets the original text instead of the
                // generic error.
                try {
                    app.json.JsonObject contentObject = JsonUtil.getJsonObject(resultObject, "content");
                    app.json.JsonArray array = JsonUtil.getJsonArray(contentObject, "");
                    String userid = JsonUtil.getString(array.ua(0), "");
                    String status = JsonUtil.getString(array.ua(0), "status");
                    responseResult = buildResponse(errorCode, errorMsg, userid, status);
                } catch (Exception e) {
                    // 内容解析失败时原样返回
                    responseResult = result;
                }
            }
        } catch (Exception e) {

        }
        return responseResult;
    }
}
