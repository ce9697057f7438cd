/*
 * Fetches the remote pay-type configuration (mobile_config_v3.json). The request is a signed GET
 * with the app key, a millisecond timestamp and the Qihoo user id. last_modified from PayPrefs is
 * added when stored, and st only in debug builds. The host is chosen by useMpayHost, and the raw
 * response is returned.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpRequester;
import com.qihoo.gamecenter.sdk.common.task.AsyncRequestTask;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayPrefs;

import java.util.TreeMap;

public class GetPayTypeTask extends AsyncRequestTask {

    /**
     * Defaults to the paygate host. Calling setUseMpayHost(false) before the task runs switches to
     * the main host.
     */
    public boolean useMpayHost = true;

    /**
     * This initializer runs after the super constructor, so the inherited context is already set.
     */
    public HttpRequester requester = new HttpRequester(
            context);

    public GetPayTypeTask(Context mContext, Intent mIntent) {
        super(mContext, mIntent);
    }

    /**
     * 远程获取支付方式数据
     */
    @Override
    public String doInBackground(String... pay) {

        TreeMap params = new TreeMap();

        params.put("app_key", DeviceUtil.getAppKey(context));

        // The timestamp is in milliseconds, unlike the seconds used by the coupon task.
        params.put("t", String.valueOf(System.currentTimeMillis()));
        params.put("user_id", this.intent.getStringExtra("qihoo_user_id"));

        if (DebugFlags.debugEnabled) {
            // In debug builds the caller must pass at least one argument, because pay[0] is read
            // here.
            params.put("st", pay[0]);
        }
        // A stored value of 0 means there is no earlier config, so last_modified is left out.
        if (PayPrefs.getLastModified(context) != 0) {
            params.put("last_modified",
                    String.valueOf(PayPrefs.getLastModified(context)));
        }
        String url = "";
        if (useMpayHost) {
            url = "https://paygate.games-portal.example/page/mobile_config_v3.json?";
        } else {
            url = "https://games-portal.example/page/mobile_config_v3.json?";
        }

        url += DeviceUtil.signAndBuildQuery(params,
                DeviceUtil.getAppSecret(context));
        DebugFlags.log("GetPayTypeTask", "url = " + url);
        return requester.fetch(url);
    }

    public void setUseMpayHost(boolean flag) {
        useMpayHost = flag;
    }

}
