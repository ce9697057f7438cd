/*
 * Fetches one page of a user's system messages with a signed GET request and parses it into a
 * ListResult that also tracks which messages are unread. Callers pass user id, last id and
 * direction in that order; HttpAsyncTask calls buildUrl in the background and hands the response
 * content to parseResponse. ListResult exposes paging state through hasMore and getLastMsgId
 * alongside the unread count and unread id set.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 获取游戏系统消息列表
 */
public class GetSysMsgListTask extends HttpAsyncTask {

    public static int requestCount = 0;


    public GetSysMsgListTask(Context context, ResultCallback resultCallback) {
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
        // 获取请求参数
        String userId = getArg(0, params);
        // Argument positions are fixed: index 0 is the user id, 1 the last message id, 2 the
        // direction; getArg gives null for any that were not passed.
        String lastId = getArg(1, params);
        String dir = getArg(2, params);

        // 检测用户id和方向
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(dir)) {
            return null;
        }

        if (TextUtils.isEmpty(lastId)) {
            lastId = "0"; // 未指定last_id时从0开始
        }

        // 参数
        Map queryParams = new TreeMap();
        // TreeMap orders the keys as app_key, dir, last_id, user_id, giving the signed query a
        // fixed key order.
        queryParams.put("app_key", DeviceUtil.getAppKey(context));
        queryParams.put("user_id", userId);
        queryParams.put("last_id", lastId);
        queryParams.put("dir", dir);

        // 拼接url
        StringBuilder url = new StringBuilder();
        url
                .append("https://api.example/msg/get_list.json")
                .append("?")
                .append(DeviceUtil.buildSignedQuery(queryParams, DeviceUtil.getSignKey(context)));

        SdkLog.logDebug("GetSysMsgListTask", "req url = " + url);
        return url.toString();
    }

    @Override
    public Object parseResponse(JsonObject response) {
        return parseResult(response);
    }

    public ListResult parseResult(JsonObject response) {
        if (response != null) {
            // 解析数据
            ListResult result = new ListResult();
            result.errorCode = response.optInt("error_code", -1);
            result.errorMsg = response.optString("error");
            // hasMore is true only when more is exactly 1; a missing key defaults to 0 and gives
            // false.
            result.hasMore = response.optInt("more", 0) == 1;

            // If parsing fails mid-array, the messages and unread entries gathered so far are kept
            // and the partial result is still returned.
            try {
                JsonArray _sysMsgs = response.optJSONArray("msgs");
                if (_sysMsgs != null) {
                    int length = _sysMsgs.length();
                    SystemMessage sysMsg = null;
                    for (int i = 0; i < length; i++) {
                        sysMsg = new SystemMessage();
                        JsonObject jo = _sysMsgs.objectAt(i);
                        sysMsg.parseJson(jo);

                        // 添加到消息列表
                        result.getMsgs().add(sysMsg);

                        // 收集未读消息id
                        if (!sysMsg.read) {
                            // The count and the set can differ: two unread entries with the same
                            // msgId add 2 to unreadCount but only one element to unreadIds.
                            result.unreadCount++;
                            result.unreadIds.add(sysMsg.msgId);
                        }
                    }
                }
            } catch (Exception e) {
                SdkLog.logError("GetSysMsgListTask", e.toString());
            }

            return result;
        }
        return null;
    }


    public static class ListResult {
        public int errorCode = -1;
        public String errorMsg;
        public int unreadCount = 0;
        public boolean hasMore = false;
        public List msgs = new ArrayList();
        public HashSet unreadIds = new HashSet();

        /**
         * 是否是登录访问失败<br/>
         * 需要用户进行登录操作后重新获取列表
         */
        public boolean isLoginRequired() {
            // Any other code, including 0 and the -1 default, returns false.
            return errorCode == 4010201
                    || errorCode == 4010202
                    || errorCode == 4009911
                    || errorCode == 4009912
                    || errorCode == 4009914
                    || errorCode == 4009913;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public boolean isHasMore() {
            return hasMore;
        }

        public List getMsgs() {
            return msgs;
        }

        /**
         * Returns the id of the final message in server order, or null for an empty page; if that
         * null is passed back as the last id, buildUrl sends "0".
         */
        public String getLastMsgId() {
            String result = null;
            int size = msgs.size();
            if (size > 0) {
                result = ((SystemMessage) msgs.get(size - 1)).msgId;
            }
            return result;
        }

        public Set getUnreadIds() {
            return unreadIds;
        }

    }
}
