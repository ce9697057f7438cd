package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.task.AsyncRequestTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import java.util.HashMap;
import java.util.TreeMap;

public class HistoryRecordTask extends AsyncRequestTask {
    private final int pageSize = 15;
    private int count;
    private ResultListener listener2;

    public HistoryRecordTask(Context context, int count, Intent intent) {
        super(context, intent);
        this.count = count;
    }

    private String requestHistory(String... params) {
        int page = 1;
        int i;
        if (count % pageSize == 0)
            i = count / pageSize;
        else
            i = count / pageSize + 1;
        if (count != 0)
            page = i + 1;

        TreeMap currentTime = new TreeMap();
        currentTime.put("page", String.valueOf(page));

        currentTime.put("page_size", String.valueOf(pageSize));
        currentTime.put("app_key", DeviceUtil.getAppKey(context));
        currentTime.put("user_id", intent.getStringExtra("qihoo_user_id"));
        currentTime.put("access_token", intent.getStringExtra("access_token"));
        currentTime.put("order_type", intent.getStringExtra("order_type"));
        String type = intent.getStringExtra("Type");
        if (!type.equals("all"))
            currentTime.put("type", type);
        currentTime.put("t", String.valueOf(System.currentTimeMillis()));
        PayModuleLog.logInfo("HistoryRecordTask","count = ", Integer.valueOf(count));
        PayModuleLog.logInfo("HistoryRecordTask","page = ", Integer.valueOf(page));
        String sessionInfo = DeviceUtil.buildSignedParams(currentTime, DeviceUtil.getAppSecret(context));
        encryptKey = DeviceUtil.generateKey();
        String k = EncryptUtil.encryptDes(sessionInfo, encryptKey);
        String session = CryptoManager.getInstance().encrypt(encryptKey);
        HashMap newsearchparams = new HashMap();
        newsearchparams.put("k", session);
        newsearchparams.put("d", k);
        String result = httpClient.request(newsearchparams, "https://api.example/page/history_list_v2", encryptKey);

        return result;
    }

    public void setListener(ResultListener listener) {
        this.listener2 = listener;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return fetchInBackground((String[]) params);
    }

    @Override
    public void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    public String fetchInBackground(String... params) {
        return requestHistory(params);
    }

    @Override
    public void deliverResult(String result) {
        super.deliverResult(result);
        if (listener2 != null) {
            listener2.onResult(result);
        }
    }

    public static interface ResultListener {
        void onResult(String result);
    }
}
