/*
 * Marks messages as read for a user by sending the user id and message ids in a signed GET
 * request, then reduces the response content to a MarkResult holding only an error code and
 * message. It plugs into HttpAsyncTask's request and handleResponse flow in the same way as the
 * other message tasks.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 将系统消息标记为已读
 */
public class SetSysMsgReadedTask extends HttpAsyncTask {

    public SetSysMsgReadedTask(Context context, ResultCallback resultCallback) {
        super(context, resultCallback, false);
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
        // 检测用户id和消息id
        String userId = getArg(0, params);
        // The message ids arrive as one string argument and are sent as-is under msg_ids.
        String msgIds = getArg(1, params);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(msgIds)) {
            return null;
        }

        // 参数
        Map queryParams = new TreeMap();
        // TreeMap orders the keys as app_key, msg_ids, user_id for the signed query.
        queryParams.put("app_key", DeviceUtil.getAppKey(context));
        queryParams.put("user_id", userId);
        queryParams.put("msg_ids", msgIds);

        // 拼接url
        StringBuilder url = new StringBuilder();
        url
                .append("https://api.example/msg/mark.json")
                .append("?")
                .append(DeviceUtil.buildSignedQuery(queryParams, DeviceUtil.getSignKey(context)));

        SdkLog.logDebug("SetSysMsgReaded2SvrTask", "req url = " + url);
        return url.toString();
    }

    @Override
    public Object parseResponse(JsonObject response) {
        return parseResult(response);
    }

    /**
     * A null content object yields null; otherwise only the nested error_code (defaulting to -1)
     * and error text are kept.
     */
    public MarkResult parseResult(JsonObject response) {
        if (response != null) {
            // 解析数据
            MarkResult result = new MarkResult();
            result.errorCode = response.optInt("error_code", -1);
            result.errorMsg = response.optString("error");
            return result;
        }
        return null;
    }


    /**
     * As a non-static inner class, each MarkResult holds a reference to the task that created it.
     */
    public class MarkResult {
        public int errorCode = -1;
        public String errorMsg;

        public int getErrorCode() {
            return errorCode;
        }
    }
}
