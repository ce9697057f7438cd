/*
 * Fetches the game's init config in the background and passes its content object to
 * GameInitParser. requestInitConfig starts the task. fetchInBackground builds a signed query from
 * the app key and the current time and issues a GET. The callback checks the JSON before handing
 * content on as a string.
 */
package com.qihoo.gamecenter.sdk.support.init;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.task.AsyncRequestTask;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonObject;

import java.util.TreeMap;

/**
 * SDK初始化配置请求：取回游戏的初始化配置并交给 GameInitParser
 */
public class GameInitTask extends AsyncRequestTask {

    public GameInitTask(Context context) {
        super(context, null);
    }

    @Override
    public String fetchInBackground(String... params) {
        // A TreeMap keeps the keys sorted, so the signing step always receives app_key before t.
        TreeMap<String, String> query = new TreeMap<String, String>();
        query.put("app_key", DeviceUtil.getAppKey(context));
        // The current millisecond time makes each request URL differ from the previous one.
        query.put("t", String.valueOf(System.currentTimeMillis()));
        String url = "https://sdk.mobile.example/mobile/game_init.json?"
                + DeviceUtil.buildSignedQuery(query, DeviceUtil.getSignKey(context));
        return new HttpClient(context).get(url);
    }

    /** 请求初始化配置；error_code 为0时把 content 交给 GameInitParser.parseInitResult */
    public static void requestInitConfig(final Activity activity) {
        new GameInitTask(activity).start(new ResultCallback() {
            @Override
            public void onResult(String result, Context ctx) {
                JsonObject root = JsonUtils.parse(result);
                // An unparsable body, a missing or nonzero error_code (missing counts as -1), or a
                // missing content object is logged and dropped.
                if (root == null || root.optInt("error_code", -1) != 0 || root.optJSONObject("content") == null) {
                    SdkLog.error("GameInit", "init config failed: ", result);
                    return;
                }
                GameInitParser.parseInitResult(activity, root.optJSONObject("content").toString());
            }
        });
    }
}
