/*
 * Fetches the forum address for this app from the portal. Callers such as openForum parse the raw
 * response string returned by fetchInBackground for content.forum_url.
 */
package com.qihoo.gamecenter.sdk.support.bbs.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.task.AsyncRequestTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

/**
 * 查询论坛地址服务调用接口.
 *
 */
public class ForumTask extends AsyncRequestTask {

    public HttpClient httpClient;

    public ForumTask(Context context, Intent callConfig) {
        super(context, callConfig);
        httpClient = new HttpClient(context);
    }

    @Override
    public String fetchInBackground(String... param) {
        // The app key read from the task's context is the only value that selects the forum.
        String url = String.format("https://portal.example/mobile/forum.json?app_key=%1$s", DeviceUtil.getAppKey(context));
        return httpClient.get(url);
    }
}
