package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountCache;

/**
 * 实名认证结果解析
 *
 */
public class RealNameResultParser {
    public static String buildResponse(int errorCode, String errorMsg, String userid, String status) {
        f.a.c_2 jsonObject = new f.a.c_2();
        try {
            jsonObject.put("error_code", errorCode);
            jsonObject.put("error_msg", errorMsg);
            if (errorCode == 0) {
                f.a.c_2 contentObject = new f.a.c_2();
                f.a.a_2 array = new f.a.a_2();
                f.a.c_2 userObject = new f.a.c_2();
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

    public static String parseRealNameResult(String result) {
        if ("realname_interrupt".equals(result)) {
            return result;
        }
        String responseResult = "{\"error_code\":-3002, \"error_msg\":\"实名查询异常，请手动调用查询接口查询\"}";

        if (TextUtils.isEmpty(result)) {
            return responseResult;
        }
        try {
            f.a.c_2 resultObject = new f.a.c_2(result);
            int errorCode = JsonUtil.getInt(resultObject, "error_code");
            String errorMsg = JsonUtil.getString(resultObject, "error_msg");
            if (errorCode != 0) {
                if (errorCode == -1) {
                    responseResult = buildResponse(0, "", null, "0");
                }
            } else {
                try {
                    f.a.c_2 contentObject = JsonUtil.getJsonObject(resultObject, "content");
                    f.a.a_2 array = JsonUtil.getJsonArray(contentObject, "");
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
