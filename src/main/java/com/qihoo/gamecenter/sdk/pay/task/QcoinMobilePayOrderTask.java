/*
 * Places a mobile pay order with bank_code MOBILE_QCOIN and returns the raw server response.
 * fetchInBackground packs the two QT cookies into a JSON object and encrypts it into pay_info1. It
 * adds order fields from the constructor's Intent and fixed, device, channel and risk values into
 * a key-sorted map. It then copies that map into a HashMap and sends it with the HttpClient
 * created in the constructor.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ChannelUtil;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.task.AsyncRequestTask;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.pay.card.QuickPayUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.pay.paytype.StParamEncoder;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * OA 也币订单
 */
public class QcoinMobilePayOrderTask extends AsyncRequestTask {
    /**
     * The Context given to the constructor, used by the helper calls in fetchInBackground.
     */
    public Context appContext;
    public HttpClient requester;

    public QcoinMobilePayOrderTask(Context context, Intent intent) {
        super(context, intent);
        appContext = context;
        requester = new HttpClient(context);
    }

    @Override
    public String fetchInBackground(String... params) {

        // === 获取两个关键的cookie ===
        String[] qtCookies = CookieStore.getQtCookies();

        // getQtCookies must return at least two elements: index 0 becomes key Q and index 1 key T.
        // Each non-empty value loses its first two characters, so it must be at least two long.
        // Null or empty cookies are left out of the JSON.
        Map<String, String> map1 = new HashMap<String, String>();
        if (!TextUtils.isEmpty(qtCookies[0])) {
            map1.put("Q", qtCookies[0].substring(2));
        }
        if (!TextUtils.isEmpty(qtCookies[1])) {
            map1.put("T", qtCookies[1].substring(2));
        }

        // The JSON string is encrypted and sent only in that form, as pay_info1.
        String qtCookieStr = JsonUtils.toJsonString(map1);

        // 把cookie加密后放到payInfo中
        String payInfo = CryptoManager.getInstance().encrypt(qtCookieStr);
        TreeMap<String, String> params2 = new TreeMap<String, String>();
        params2.put("access_token", intent.getStringExtra("access_token"));
        params2.put("amount", intent.getStringExtra("pay_amount"));
        params2.put("app_ext1", intent.getStringExtra("app_ext_1"));
        params2.put("app_ext2", intent.getStringExtra("app_ext_2"));
        params2.put("qone_ext1", intent.getStringExtra("qone_ext1"));
        params2.put("qone_ext2", intent.getStringExtra("qone_ext2"));
        params2.put("qone_ext3", intent.getStringExtra("qone_ext3"));

        String appKey = DeviceUtil.getAppKey(appContext);
        params2.put("app_key", appKey);

        params2.put("app_order_id", intent.getStringExtra("app_order_id"));
        params2.put("app_uid", intent.getStringExtra("app_user_id"));
        params2.put("app_uname", intent.getStringExtra("app_user_name"));
        params2.put("bank_code", "MOBILE_QCOIN");
        params2.put("notify_uri", intent.getStringExtra("notify_uri"));
        params2.put("platform_id", "2");
        params2.put("pay_mode", "21");
        params2.put("product_id", intent.getStringExtra("product_id"));
        params2.put("product_name", intent.getStringExtra("product_name"));

        params2.put("sign_type", "md5");
        params2.put("user_id", intent.getStringExtra("qihoo_user_id"));
        params2.put("src", DeviceUtil.getSrc(appContext));
        params2.put("sign_attr", "1");
        params2.put("ret_orderid", "1");
        params2.put("pay_info1", payInfo);
        params2.put("crypt_type", "rsa");
        // Coupon code, coupon amount, qcoin amount and pay token are read from Intent keys named
        // differently from the keys they are sent under.
        params2.put("coupon_code", intent.getStringExtra("coupon_id"));
        params2.put("coupon_amount", intent.getStringExtra("coupon_amount"));
        params2.put("qcoin_amount", intent.getStringExtra("qihoo_amount"));
        params2.put("yaphonepwd_token", intent.getStringExtra("pay_token"));
        boolean isVendorAccount = CookieStore.isVendorAccount();
        params2.put("is_qiku", (isVendorAccount == true ? "1" : "0"));

        // 接入方渠道号
        String channel = ChannelUtil.getChannel(appContext);
        params2.put("channel", channel);


        PayModuleLog.logInfo("QiHooCoinOrderTask", "qcoin_amount:" + intent.getStringExtra("qihoo_amount"));

        //增加qcoin pwd flag
        int has_qcoinpwd = SharedPrefsUtil.getInt(appContext, "pay_pwd_switch");
        // has_qcoinpwd=1 is sent only when pay_pwd_switch is 0 and qcoin_pwd_switch is 1. For
        // example, 0 and 1 sends it, while 1 and 1 does not.
        if(has_qcoinpwd==0 && SharedPrefsUtil.getInt(appContext, "qcoin_pwd_switch") == 1)
            params2.put("has_qcoinpwd", "" + 1);

        // 加入device_info
        String deviceInfo = DeviceUtil.getDeviceInfo(appContext);
        if (!TextUtils.isEmpty(deviceInfo)) {
            params2.put("device_info", deviceInfo);
        }

        // 加入quick_info
        String quickInfo = QuickPayUtil.buildQuickPayParams(appContext);
        if (!TextUtils.isEmpty(quickInfo)) {
            params2.put("quick_info", quickInfo);
        }

        // 加入risk_control信息
        String info = QuickPayUtil.buildDeviceInfo(appContext);
        if (!TextUtils.isEmpty(info)) {
            params2.put("risk_control", info);
        }


        if (DebugFlags.isDebug) {
            params2.put("st", StParamEncoder.encode("1"));
        }

        // m2, qdas_m2 and oaid are put only after this call, so it sees the map without them.
        DeviceUtil.buildSignedQuery(params2, DeviceUtil.getSignKey(appContext));

        params2.put("m2", DeviceUtil.getM2(appContext));

        // An exception from the qdas or oaid lookups is swallowed so the order is still sent; keys
        // not yet put are then left out.
        try {
            // qdas参数
            String qdasM2 = QhOaidUtils.getQdasM2(appContext);
            CommonLog.logDebug("qh_oaid","7qdasM2=",qdasM2);
            String oaid = QhOaidUtils.getOaidFromSdk();
            CommonLog.logDebug("qh_oaid","7oadi=",oaid);
            params2.put("qdas_m2", TextUtils.isEmpty(qdasM2)?"":qdasM2);
            params2.put("oaid", TextUtils.isEmpty(oaid)?"":oaid);
        }catch (Exception ignore) {
        }

        // The sorted map is copied entry by entry into a HashMap for the request, logging each key
        // but not its value.
        Map<String, String> paramsTemp = new HashMap<String, String>();
        for (Map.Entry<String, String> set : params2.entrySet()) {
            if (set != null) {
                PayModuleLog.logInfo("QiHooCoinOrderTask", set.getKey());
                paramsTemp.put(set.getKey(), set.getValue());
            }
        }

        // The URL ends in "?" and the parameters travel as the map; the request's return value is
        // handed back unchanged.
        return requester.request("https://paycenter.example/internal/mobile_pay.json?", paramsTemp);
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Callers must pass a String array; any other Object[] makes this cast fail.
        return fetchInBackground((String[]) params);
    }

}
