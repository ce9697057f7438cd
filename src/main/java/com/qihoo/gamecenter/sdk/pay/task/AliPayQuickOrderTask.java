/*
 * Builds and sends an Alipay withholding ("ZFB_DAIKOU") order request on a background thread. The
 * Q and T login cookies are packed into JSON and encrypted into pay_info1. Most other fields are
 * copied from the launching Intent into a sorted TreeMap. Coupon and coin fields are added only
 * under bank, amount and order-source conditions. The map is then signed with the app secret and
 * posted to orderUrl, and the raw server reply is returned.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ChannelHelper;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.HttpRequester;
import com.qihoo.gamecenter.sdk.common.task.AsyncRequestTask;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.StatLogger;
import com.qihoo.gamecenter.sdk.pay.card.QuickPayUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayFlowHelper;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.pay.util.StParamHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The constructor fills every field, and doInBackground only reads them.
 */
public class AliPayQuickOrderTask extends AsyncRequestTask {

    public Context payContext;
    public HttpRequester requester;
    public Intent orderIntent;
    /**
     * When true, the coupon and coin parameters are never added, even if the other coupon
     * conditions hold.
     */
    public boolean skipCoupon;
    /**
     * Endpoint that receives the order parameters. The caller supplies it, so this task holds no
     * fixed order URL.
     */
    public String orderUrl;

    public AliPayQuickOrderTask(Context mContext, Intent mIntent,
                                boolean b, String url) {
        super(mContext, mIntent);
        skipCoupon = b;
        payContext = mContext;
        orderIntent = mIntent;
        requester = new HttpRequester(mContext);
        orderUrl = url;
    }

    /**
     * 组装支付宝代扣下单参数并请求下单接口
     */
    @Override
    public String doInBackground(String... params) {
        // Element 0 is read as the Q cookie and element 1 as the T cookie. An empty element is
        // left out of the JSON.
        String cookies[] = CookieStore.getQtCookies();

        Map<String, String> cookieMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(cookies[0])) {
            // substring(2) keeps only the text from the third character on, so just the cookie
            // body goes into the map.
            cookieMap.put("Q", cookies[0].substring(2));
        }
        if (!TextUtils.isEmpty(cookies[1])) {
            cookieMap.put("T", cookies[1].substring(2));
        }
        String cookieStr = JsonUtils.toJson(cookieMap);
        PayModuleLog.logInfo("ALiPayQuickOrderTask", "The QT cookie str is empty = ", TextUtils.isEmpty(cookieStr));
        // The Q/T JSON is encrypted with CryptoManager and sent as pay_info1. The crypt_type entry
        // below tells the server which scheme was used.
        String pay_info1 = CryptoManager.getInstance().encrypt(cookieStr);
        // A TreeMap keeps keys in sorted order, which gives signAndBuildQuery a stable order to
        // sign over.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("access_token",
                orderIntent.getStringExtra("access_token"));
        treeMap.put("amount", orderIntent.getStringExtra("pay_amount"));
        treeMap.put("daikou_token",
                orderIntent.getStringExtra("daikou_token"));
        treeMap.put("app_ext1", orderIntent.getStringExtra("app_ext_1"));
        treeMap.put("app_ext2", orderIntent.getStringExtra("app_ext_2"));
        treeMap.put("qone_ext1", orderIntent.getStringExtra("qone_ext1"));
        treeMap.put("qone_ext2", orderIntent.getStringExtra("qone_ext2"));
        treeMap.put("qone_ext3", orderIntent.getStringExtra("qone_ext3"));
        treeMap.put("app_key", DeviceUtil.getAppKey(payContext));
        treeMap.put("app_order_id", orderIntent.getStringExtra("app_order_id"));
        treeMap.put("app_uid", orderIntent.getStringExtra("app_user_id"));
        treeMap.put("app_uname", orderIntent.getStringExtra("app_user_name"));
        treeMap.put("bank_code", "ZFB_DAIKOU");
        treeMap.put("notify_uri", orderIntent.getStringExtra("notify_uri"));
        // The return URI uses the host app's package name, so the payment flow can come back to
        // this app.
        treeMap.put("return_uri", "qihooonlinepay://" + payContext.getPackageName());
        treeMap.put("platform_id", "10");
        treeMap.put("pay_mode", "21");
        treeMap.put("product_id", orderIntent.getStringExtra("product_id"));
        treeMap.put("product_name", orderIntent.getStringExtra("product_name"));
        treeMap.put("sign_type", "md5");
        treeMap.put("user_id", orderIntent.getStringExtra("qihoo_user_id"));
        treeMap.put("order_source",
                orderIntent.getStringExtra("order_source_real"));
        treeMap.put("src", DeviceUtil.getSrc(payContext));
        treeMap.put("sign_attr", "1");
        treeMap.put("ret_orderid", "1");
        treeMap.put("pay_info1", pay_info1);
        treeMap.put("crypt_type", "rsa");

        String token_id = orderIntent.getStringExtra("token_id");
        String order_token = orderIntent.getStringExtra("order_token");
        // token_id and order_token are optional and are sent only when the Intent carries
        // non-empty values.
        if (!TextUtils.isEmpty(token_id)) {
            treeMap.put("token_id", token_id);
        }
        if (!TextUtils.isEmpty(order_token)) {
            treeMap.put("order_token", order_token);
        }

        // 用户选择了银行支付方式
        // 增加优惠券支付参数
        if (!TextUtils.isEmpty(orderIntent.getStringExtra("bank_code"))) {

            long bankPayAmount = 0;
            try {
                // A missing or non-numeric pay_amount such as "abc" leaves bankPayAmount at 0.
                // That 0 is what isSmallAmount then checks.
                bankPayAmount = Long.parseLong(orderIntent.getStringExtra("pay_amount"));
            } catch (Exception e) {
                // 金额解析失败时按 0 处理
            }

            if (!PayFlowHelper.isSmallAmount(bankPayAmount)) {// 非小额支付才可使用优惠券
                // The Intent's raw order_source is tested here, while the order_source parameter
                // sent above comes from order_source_real.
                if (!skipCoupon && !"1".equals(orderIntent.getStringExtra("order_source"))) { // order_source 为 1 的订单不能用优惠券支付
                    treeMap.put("coupon_code",
                            orderIntent.getStringExtra("coupon_id"));
                    treeMap.put("coupon_amount",
                            orderIntent.getStringExtra("coupon_amount"));
                    // 点击使用奇酷币才会传过这些数据
                    if (orderIntent
                            .getBooleanExtra("use_qihoobi", false)) {
                        treeMap.put("qcoin_amount",
                                orderIntent.getStringExtra("qihoo_amount"));
                        treeMap.put("yaphonepwd_token",
                                orderIntent.getStringExtra("pay_token"));
                    }
                }
            }

        }

        // is_qiku and channel are always sent, whether or not coupons applied.
        treeMap.put("is_qiku", CookieStore.isQiku() ? "1" : "0");
        treeMap.put("channel", ChannelHelper.getChannel(payContext)); // 渠道号
        PayModuleLog.logInfo("ALiPayQuickOrderTask", "yaphonepwd_token set:" + !TextUtils.isEmpty(orderIntent.getStringExtra("pay_token")));
        PayModuleLog.logInfo("ALiPayQuickOrderTask", "qcoin_amount:" + orderIntent.getStringExtra("qihoo_amount"));
        // has_qcoinpwd is sent as "0" in every case, even when yaphonepwd_token was added.
        treeMap.put("has_qcoinpwd", "0");
        treeMap.put("is_sign_pay",
                orderIntent.getStringExtra("is_sign_pay"));
        // 添加手机信息
        String deviceInfo = DeviceUtil.getDeviceInfo(payContext);
        if (!TextUtils.isEmpty(deviceInfo)) {
            treeMap.put("device_info", deviceInfo);
        }

        String quickPayInfo = QuickPayUtil.getQuickInfo(payContext);
        if (!TextUtils.isEmpty(quickPayInfo)) {
            treeMap.put("quick_info", quickPayInfo);
        }

        //风控信息
        String riskControlInfo = QuickPayUtil.getRiskControlInfo(payContext);
        if (!TextUtils.isEmpty(riskControlInfo)) {
            treeMap.put("risk_control", riskControlInfo);
        }

        // The st parameter is added only in debug builds.
        if (DebugFlags.debugEnabled) {
            treeMap.put("st", StParamHelper
                    .create("1"));
        }
        // urlParam is used only in the log lines below. The request itself sends treeMap, which
        // signAndBuildQuery fills with the sign entry, as CheckoutCounterReportTask relies on.
        String urlParam = DeviceUtil
                .signAndBuildQuery(treeMap, DeviceUtil.getAppSecret(payContext));
        StatLogger.log("jw", "get orderurl:" + orderUrl + "?" + urlParam);
        PayModuleLog.logInfo("ALiPayQuickOrderTask", orderUrl, "?", urlParam);
        PayModuleLog.logInfo("ALiPayQuickOrderTask", orderUrl, "?", treeMap);
        // Returns the server's raw response string. Parsing it is left to whoever consumes this
        // task's result.
        return requester.fetchWithParams(orderUrl, treeMap);
    }
}
