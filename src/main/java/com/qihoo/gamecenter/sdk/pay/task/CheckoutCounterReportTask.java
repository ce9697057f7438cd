/*
 * Asks the bulletin service for checkout-counter notices on the current login. A signature is made
 * over app_key, access_token and user_id with the app secret. Only appkey, access_token and that
 * signature (as health_sign) are posted, and the raw reply is returned.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpRequester;
import com.qihoo.gamecenter.sdk.common.task.AsyncRequestTask;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * There is no Intent, so super receives null and everything comes from DeviceUtil and LoginInfo.
 */
public class CheckoutCounterReportTask extends AsyncRequestTask {

    public HttpRequester requester;

    public CheckoutCounterReportTask(Context context) {
        super(context, null);
        requester = new HttpRequester(context);
    }

    /**
     * The host is picked once, at class load, from DebugFlags.isTestEnv().
     */
    public static final String BULLETIN_URL = (DebugFlags.isTestEnv()) ?
            "http://social.staging.hub-service.example/9/ucenter/bulletin" :
            "http://social.hub-service.example/9/ucenter/bulletin";

    @Override
    public String doInBackground(String... pay) {
        // These are the parameters actually sent. Their key is "appkey", while the signed map
        // below uses "app_key".
        HashMap map = new HashMap();
        String appKey = DeviceUtil.getAppKey(context);
        String token = LoginInfo.getAccessToken();
        String userid = LoginInfo.getUserId();

        DebugFlags.logWithPrefix("", "CheckoutCounterReportTask", "URL = " + BULLETIN_URL);
        DebugFlags.logWithPrefix("", "CheckoutCounterReportTask", "appKey = " + appKey);
        DebugFlags.logWithPrefix("", "CheckoutCounterReportTask", "accessToken is empty = " + TextUtils.isEmpty(token));
        DebugFlags.logWithPrefix("", "CheckoutCounterReportTask", "user_id = " + userid);

        map.put("appkey", appKey);
        map.put("access_token", token);

        // This map exists only to make the signature. user_id is signed but is not one of the
        // posted parameters.
        TreeMap treeMap = new TreeMap();
        treeMap.put("app_key", appKey);
        treeMap.put("access_token", token);
        treeMap.put("user_id", userid);

        // 签名会写入 treeMap 的 "sign" 项
        DeviceUtil.signAndBuildQuery(treeMap, DeviceUtil.getAppSecret(context));
        // Only the signature is kept from the signing call, and the built query string is ignored.
        String health_sign = (String) treeMap.get("sign");

        DebugFlags.logWithPrefix("", "CheckoutCounterReportTask", "health_sign = " + health_sign);

        map.put("health_sign", health_sign);

        return requester.fetchWithParams(BULLETIN_URL, map);
    }
}
