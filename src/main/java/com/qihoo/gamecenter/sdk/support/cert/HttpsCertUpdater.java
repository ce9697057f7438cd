/*
 * Refreshes the stored HTTPS certificates from the login API. updateIfNeeded asks HttpsCertManager
 * whether an update is due and only then runs doCertUpdate on a new thread; runCertUpdate and
 * fetchUpdateIp run it on the calling thread. doCertUpdate sends the app key, a nonce, a hashed
 * device id, the stored certificate version and the SDK version through DesHttpClient. It then
 * saves the returned version and each non-empty certificate entry, and returns the response's ip
 * field.
 */
package com.qihoo.gamecenter.sdk.support.cert;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.domain.HttpsCertManager;
import com.qihoo.gamecenter.sdk.common.http.DesHttpClient;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用于从服务器端更新https证书。
 */
public class HttpsCertUpdater {

    /**
     * start certificate update async thread
     */
    public static void updateIfNeeded(final Context context){

        // needUpdate alone decides; when it returns false, no thread is created.
        boolean isExpried = HttpsCertManager.getInstance().needUpdate(context);
        if (!isExpried) {
            SdkLog.debug("HttpsCerUpdateTask","need not execute update task!");
            return;
        }

        // A plain thread keeps the network call off the caller's thread, and the ip it returns is
        // discarded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runCertUpdate(context);
            }
        }).start();
    }

    public static String runCertUpdate(Context context){
        return doCertUpdate(context);
    }

    public static String doCertUpdate(Context context) {
        // 调用服务器端接口获取证书和版本
        SdkLog.debug("HttpsCerUpdateTask","doUpdateHttpsCer entry!");
        String url =  LoginConfig.API_HOST + "/system/updatecertificate" + "?";
        List<LoginModuleUtils.NameValuePair> reqParamList = new ArrayList<LoginModuleUtils.NameValuePair>();

        String appId = DeviceUtil.getAppKey(context);
        // The nonce is a ten-digit id from LoginModuleUtils, sent with the app key as request
        // parameters.
        String currentTime = LoginModuleUtils.generateTenDigitId();
        reqParamList.add(new LoginModuleUtils.NameValuePair("appid", appId));
        reqParamList.add(new LoginModuleUtils.NameValuePair("nonce", currentTime));

        // The device id is hashed before it is sent.
        String mid = CryptoUtils.hash(DeviceUtil.getDeviceId(context));
        String version = HttpsCertManager.getInstance().getVersion(context);
        List<LoginModuleUtils.NameValuePair> postParamList  = new ArrayList<LoginModuleUtils.NameValuePair>();
        postParamList.add(new LoginModuleUtils.NameValuePair("mid", mid));
        postParamList.add(new LoginModuleUtils.NameValuePair("version", version));
        String sdkver = LoginModuleUtils.getAppId();
        postParamList.add(new LoginModuleUtils.NameValuePair("sdkver", sdkver));

        // secKey is a fresh short id, and the same value goes to both buildQueryString and
        // DesHttpClient.request.
        String secKey = LoginModuleUtils.generateShortId();
        String newUrl = LoginModuleUtils.buildQueryString(url, reqParamList, postParamList, postParamList, secKey);
        SdkLog.debug("HttpsCerUpdateTask","url = ",newUrl);
        SdkLog.debug("HttpsCerUpdateTask","mid = ",mid);
        SdkLog.debug("HttpsCerUpdateTask","version = ",version);
        SdkLog.debug("HttpsCerUpdateTask","appid=",appId);
        SdkLog.debug("HttpsCerUpdateTask","nonce=",currentTime);
        String httpRet = DesHttpClient.request(context, newUrl, secKey);
        SdkLog.debug("HttpsCerUpdateTask","server ret = ",httpRet);
        String ip = null;
        try {
            JsonObject root = new JsonObject(httpRet);
            int errno = root.optInt("errno", -1);
            // ip is read before errno is checked, so it is returned even for an error reply; it
            // stays null only when the response can't be parsed as JSON.
            ip = root.optString("ip", "");
            if (errno == 0) {
                // getJSONObject throws when data or result is missing; the catch below absorbs
                // that, and nothing is saved.
                JsonObject data = root.getJSONObject("data");

                JsonObject cerResult = data.getJSONObject("result");
                String mVersion = cerResult.optString("version", "");
                // The version is saved before the certificate map is read, so a reply without a
                // certificate object still records the new version.
                HttpsCertManager.getInstance().saveVersion(context, mVersion);
                JsonObject cer = cerResult.optJSONObject("certificate");
                if (cer != null) {
                    Iterator iter = cer.keys();
                    while (iter.hasNext()) {
                        String key =  (String) iter.next();
                        String value = cer.optString(key, "");
                        // Each key/value pair is stored separately, and entries with an empty key
                        // or value are skipped; for example {"a":"X","b":""} saves only a.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            HttpsCertManager.getInstance().saveCertificate(context, key, value);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, including a null or malformed response, is logged and swallowed, and
            // the method still returns ip, possibly null.
            SdkLog.error("HttpsCerUpdateTask", "parse certificate result error", t.getLocalizedMessage());
            t.printStackTrace();
        }
        return ip;
    }

    public static String fetchUpdateIp(final Context context){
            return doCertUpdate(context);
    }
}
