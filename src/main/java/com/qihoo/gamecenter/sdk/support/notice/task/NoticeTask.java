/*
 * Builds a signed GET request for the app notice and runs it through AsyncRequestTask, returning
 * the raw response string. Request values come from the Intent given to the constructor, plus the
 * app key, secret and device id read from DeviceUtil.
 */
package com.qihoo.gamecenter.sdk.support.notice.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.task.AsyncRequestTask;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import java.util.TreeMap;

public class NoticeTask extends AsyncRequestTask {

    /**
     * Read from the inherited context, which is already set because the superclass constructor
     * runs before these field initializers.
     */
    public String appKey = DeviceUtil.getAppKey(context);
    public String secret = DeviceUtil.getAppSecret(context);
    public String deviceId = DeviceUtil.getDeviceId(context);
    public HttpClient httpClient;

    public NoticeTask(Context context, Intent intent) {
        super(context, intent);
        httpClient = new HttpClient(context);
    }

    @Override
    public String fetchInBackground(String... params) {
        String url;

        // TreeMap keeps parameters sorted by key, so buildSignedQuery receives them in a fixed
        // order. Extras missing from the intent go in as null values.
        TreeMap<String, String> paramMap = new TreeMap<>();
        paramMap.put("app_key", appKey);
        paramMap.put("ex_notice_id", intent.getStringExtra("ex_notice_id"));
        paramMap.put("type_id", intent.getStringExtra("type_id"));
        paramMap.put("user_id", intent.getStringExtra("user_id"));
        paramMap.put("mid", CryptoUtils.encode(deviceId));
        // A millisecond timestamp, so the query of each request differs.
        paramMap.put("t", String.valueOf(System.currentTimeMillis()));
        String urlParams = DeviceUtil.buildSignedQuery(paramMap, secret);

        url = "https://mgame.example/mobile/get_app_notice.json?" + urlParams;

        SdkLog.d("NoticeTask", "url = ", url);

        return httpClient.get(url);
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Delegates to fetchInBackground, so the returned object is the response string.
        return fetchInBackground((String[]) params);
    }
}
