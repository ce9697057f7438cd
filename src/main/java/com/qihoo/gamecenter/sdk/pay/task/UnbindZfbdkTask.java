/*
 * Asks the server to unbind an Alipay withholding account. buildRequestParams signs user id,
 * account number, app key and access token. Because isEncrypted is true, it then DES-encrypts the
 * signed query with a random key, encrypts that key, and sends them as k and d plus m2. The reply
 * is turned into an UnbindResult holding error_code and error.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class UnbindZfbdkTask extends BaseHttpTask<Object> {

    public UnbindZfbdkTask(Context context, Callback<Object> callback) {
        // Passes true to the base class, while CouponExchangeTask passes false.
        super(context, callback, true);
    }

    @Override
    public String getUrl() {
        return "https://games-portal.example/zfbpay/unsign.json";
    }

    @Override
    public String buildRequestUrl(Context context, String... strArr) {
        return null;
    }

    @Override
    public Map buildRequestParams(Context context, String... strArr) {
        String accountNo = getParam(0, strArr);
        if (TextUtils.isEmpty(accountNo)) {
            PayModuleLog.logDebug("UnbindZfbdkTask", "UnbindZfbdkTask: alipay account is null!");
            return null;
        }
        // Login info is refreshed first, so the access token read below is current.
        LoginInfo.refresh();
        TreeMap treeMap = new TreeMap();
        treeMap.put("user_id", CookieStore.getUserId());
        treeMap.put("account_no", accountNo);
        treeMap.put("app_key", DeviceUtil.getAppKey(context));
        treeMap.put("access_token", LoginInfo.getAccessToken());
        // The signed query is needed even for the encrypted path, because it becomes the plaintext
        // that is DES-encrypted.
        String query = DeviceUtil.signAndBuildQuery(treeMap, DeviceUtil.getAppSecret(context));
        PayModuleLog.logInfo("UnbindZfbdkTask", "params=", String.valueOf(treeMap.keySet()));
        if (isEncrypted()) {
            // encryptKey is stored on the task, so the same random key stays available after this
            // call.
            encryptKey = DeviceUtil.generateRandomKey();
            query = EncryptUtil.encryptDes(query, encryptKey);
            String encrypt = CryptoManager.getInstance().encrypt(encryptKey);
            // The signed fields are replaced by just k (the encrypted key) and d (the encrypted
            // query).
            treeMap = new TreeMap();
            treeMap.put("k", encrypt);
            treeMap.put("d", query);
            PayModuleLog.logInfo("UnbindZfbdkTask", getUrl(), "?k=", encrypt, "&d=", query);
        }
        // m2 is added after the optional encryption, so it always goes out in plain form.
        treeMap.put("m2", DeviceUtil.getM2(context));
        return treeMap;
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) {
        // The declared return type is Object, but the value is always an UnbindResult or null.
        return parseResult(jsonObject);
    }

    public UnbindResult parseResult(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        UnbindResult unbindResult = new UnbindResult();
        // A missing error_code becomes -1.
        unbindResult.errorCode = jsonObject.optInt("error_code", -1);
        unbindResult.error = jsonObject.optString("error");
        return unbindResult;
    }

    public class UnbindResult {
        public String error;
        public int errorCode;

        public int getErrorCode() {
            return this.errorCode;
        }

        public String getError() {
            return this.error;
        }
    }
}
