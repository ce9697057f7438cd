/*
 * Fetches one page of a user's order history and hands the raw response string to a listener.
 * requestHistory works out the next page from how many records are already loaded, signs the query
 * with the app secret, and DES-encrypts it under a fresh key. It then posts only the encrypted key
 * and data through the inherited httpClient. The background path runs doInBackground, then
 * fetchInBackground, then requestHistory. The result path runs onPostExecute, then deliverResult,
 * which calls the superclass before the optional ResultListener.
 */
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
    /**
     * Number of records the caller already holds; it decides which page is requested next.
     */
    private int count;
    private ResultListener resultListener;

    public HistoryRecordTask(Context context, int count, Intent intent) {
        super(context, intent);
        this.count = count;
    }

    /**
     * Pages are counted with ceiling division, so a partial last page counts as loaded. For
     * example, count 30 gives 2 pages and requests page 3, count 31 gives 3 pages and requests
     * page 4, and count 0 requests page 1.
     */
    private String requestHistory(String... params) {
        int page = 1;
        int loadedPages;
        if (count % pageSize == 0)
            loadedPages = count / pageSize;
        else
            loadedPages = count / pageSize + 1;
        if (count != 0)
            page = loadedPages + 1;

        TreeMap queryParams = new TreeMap();
        queryParams.put("page", String.valueOf(page));

        queryParams.put("page_size", String.valueOf(pageSize));
        queryParams.put("app_key", DeviceUtil.getAppKey(context));
        queryParams.put("user_id", intent.getStringExtra("qihoo_user_id"));
        queryParams.put("access_token", intent.getStringExtra("access_token"));
        queryParams.put("order_type", intent.getStringExtra("order_type"));
        // The value "all" means no type filter, so the "type" key is left out of the signed query.
        String type = intent.getStringExtra("Type");
        if (!type.equals("all"))
            queryParams.put("type", type);
        // The timestamp is added before signing, so it is part of the signed string.
        queryParams.put("t", String.valueOf(System.currentTimeMillis()));
        PayModuleLog.logInfo("HistoryRecordTask","count = ", Integer.valueOf(count));
        PayModuleLog.logInfo("HistoryRecordTask","page = ", Integer.valueOf(page));
        String signedQuery = DeviceUtil.buildSignedParams(queryParams, DeviceUtil.getAppSecret(context));
        // A new key is made for each request and kept in the inherited encryptKey field; the same
        // key is also passed to httpClient.request.
        encryptKey = DeviceUtil.generateKey();
        String encryptedData = EncryptUtil.encryptDes(signedQuery, encryptKey);
        String encryptedKey = CryptoManager.getInstance().encrypt(encryptKey);
        // Only the CryptoManager-encrypted key "k" and the DES-encrypted signed query "d" go on
        // the wire.
        HashMap requestParams = new HashMap();
        requestParams.put("k", encryptedKey);
        requestParams.put("d", encryptedData);
        return httpClient.request(requestParams, "https://api.example/page/history_list_v2", encryptKey);
    }

    public void setListener(ResultListener listener) {
        this.resultListener = listener;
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

    /**
     * The superclass is called first, so its handling of the result runs before the listener; with
     * no listener set, only the superclass sees the result.
     */
    @Override
    public void deliverResult(String result) {
        super.deliverResult(result);
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }

    public static interface ResultListener {
        void onResult(String result);
    }
}
