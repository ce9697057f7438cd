/*
 * Fetches customer-service FAQ data as a raw response string from a fixed endpoint, with no app
 * key or other parameters, using an HttpClient created once per task from its context.
 */
package com.qihoo.gamecenter.sdk.support.cservice.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.task.AsyncRequestTask;

/**
 * 查询客服地址服务
 */
public class FaqTask extends AsyncRequestTask {

    public HttpClient httpClient;

    public FaqTask(Context context, Intent callConfig) {
        super(context, callConfig);
        httpClient = new HttpClient(context);
    }

    @Override
    public String fetchInBackground(String... param) {
        return httpClient.get("https://portal.example/feedback/faq.json");
    }
}
