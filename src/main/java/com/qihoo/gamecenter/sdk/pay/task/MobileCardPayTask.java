/*
 * Submits a prepaid card payment and turns the server reply into a CardPayResult. buildParams
 * encrypts the card number and password and builds a key-sorted map for the BaseHttpTask base. The
 * map also holds order fields copied from the Intent given at construction, plus device, channel
 * and risk data. parseResponse hands the JSON reply to parseResult. getDisplayMessage then picks
 * the text shown to the user, using a table of known error codes.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.qihoo.gamecenter.sdk.common.ChannelUtil;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.res.ResourceUtil;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.pay.card.QuickPayUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.pay.paytype.StParamEncoder;

import app.json.JsonObject;

import java.util.Map;
import java.util.TreeMap;

public class MobileCardPayTask extends BaseHttpTask {
    public Intent intent;

    public MobileCardPayTask(Context context, Callback callback, Intent intent) {
        super(context, callback, true);
        this.intent = intent;
    }

    /**
     * Returns null for a null reply. Otherwise every field is filled: error_code defaults to -1
     * when absent or not a number, and the string fields are taken as optString returns them.
     */
    public CardPayResult parseResult(JsonObject json) {
        if (json == null) return null;

        int errorCode = json.optInt("error_code", -1);
        String errorText = json.optString(
                "error");
        String orderId = json.optString("order_id");
        String cardTypeName = json.optString("card_type_name");
        String cardNumber = json.optString("card_number");

        CardPayResult result = new CardPayResult();
        CardPayResult.applyErrorCode(result, errorCode);
        CardPayResult.applyErrorText(result, errorText);
        CardPayResult.applyCardNumber(result, cardNumber);
        CardPayResult.applyCardTypeName(result, cardTypeName);
        CardPayResult.applyOrderId(result, orderId);

        return result;
    }

    @Override
    public Object parseResponse(JsonObject json) {
        return parseResult(json);
    }

    @Override
    public String getUrl() {
        // 订单接口
        return "https://paycenter.example/internal/mobile_pay.json";
    }

    @Override
    public Map buildParams(Context context, String... params) {
        // params are read by position (0 card number, 1 card password, 2 card amount), and the
        // number and password are replaced by their encrypted forms before they go into the map.
        String cardNumber = getParam(0, params);
        String cardPwd = getParam(1, params);
        String cardAmount = getParam(2, params);

        // 加密
        cardNumber = CryptoManager.getInstance().encrypt(cardNumber);
        cardPwd = CryptoManager.getInstance().encrypt(cardPwd);

        // A TreeMap keeps the keys in sorted order, and buildSignedQuery is given the map in that
        // order below.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("access_token", intent.getStringExtra("access_token"));
        treeMap.put("amount", intent.getStringExtra("pay_amount"));

        String appKey = DeviceUtil.getAppKey(context);
        treeMap.put("app_key", appKey);

        treeMap.put("app_uid", intent.getStringExtra("app_user_id"));
        treeMap.put("app_ext1", intent.getStringExtra("app_ext_1"));
        treeMap.put("app_ext2", intent.getStringExtra("app_ext_2"));
        treeMap.put("qone_ext1", intent.getStringExtra("qone_ext1"));
        treeMap.put("qone_ext2", intent.getStringExtra("qone_ext2"));
        treeMap.put("qone_ext3", intent.getStringExtra("qone_ext3"));
        treeMap.put("app_order_id", intent.getStringExtra("app_order_id"));
        treeMap.put("app_uname", intent.getStringExtra("app_user_name"));
        treeMap.put("bank_code", intent.getStringExtra("bank_code"));
        treeMap.put("card_amount", cardAmount);
        treeMap.put("card_number", cardNumber);
        treeMap.put("card_pwd", cardPwd);
        treeMap.put("notify_uri", intent.getStringExtra("notify_uri"));
        treeMap.put("pay_mode", "21");
        treeMap.put("platform_id", "2");
        treeMap.put("product_id", intent.getStringExtra("product_id"));

        treeMap.put("product_name", intent.getStringExtra("product_name"));

        treeMap.put("sign_type", "md5");
        treeMap.put("src", DeviceUtil.getSrc(context));
        treeMap.put("user_id", intent.getStringExtra("qihoo_user_id"));
        treeMap.put("crypt_type", "rsa");

        boolean isVendorAccount = CookieStore.isVendorAccount();
        // is_qiku is "1" for a vendor account and "0" otherwise.
        treeMap.put("is_qiku", (isVendorAccount == true ? "1" : "0"));

        // 接入方渠道号
        String channel = ChannelUtil.getChannel(context);
        treeMap.put("channel", channel);

        // 手机充值参数token_id和order_token
        String token_id = intent.getStringExtra("token_id");
        String order_token = intent.getStringExtra("order_token");

        // token_id and order_token are added only when the Intent carries a non-empty value, so
        // the key is absent rather than empty.
        if (!TextUtils.isEmpty(token_id)) {
            treeMap.put("token_id", token_id);
        }
        if (!TextUtils.isEmpty(order_token)) {
            treeMap.put("order_token", order_token);
        }

        // 加入device_info
        String deviceInfo = DeviceUtil.getDeviceInfo(context);
        if (!TextUtils.isEmpty(deviceInfo)) {
            treeMap.put("device_info", deviceInfo);
        }

        // 加入quick_info
        String quickInfo = QuickPayUtil.buildQuickPayParams(context);
        if (!TextUtils.isEmpty(quickInfo)) {
            treeMap.put("quick_info", quickInfo);
        }

        // 加入risk_control信息
        String info = QuickPayUtil.buildDeviceInfo(context);
        if (!TextUtils.isEmpty(info)) {
            treeMap.put("risk_control", info);
        }

        // st is sent only when DebugFlags.isDebug is set.
        if (DebugFlags.isDebug) {
            treeMap.put("st", StParamEncoder.encode("1"));
        }

        // m2, qdas_m2 and oaid are put only after this call, so it sees the map without them;
        // moving them above it changes what the call is given.
        DeviceUtil.buildSignedQuery(treeMap, DeviceUtil.getSignKey(context));

        treeMap.put("m2", DeviceUtil.getM2(context));

        PayModuleLog.logInfo("OAMobileCardPayTask", "https://paycenter.example/internal/mobile_pay.json", "?");

        // Any exception while reading qdas_m2 or oaid is swallowed, so the parameters are still
        // returned; keys not yet put at that point are left out instead of being set to empty.
        try {
            // qdas参数
            String qdasM2 = QhOaidUtils.getQdasM2(context);
            CommonLog.logDebug("qh_oaid","41qdasM2=",qdasM2);
            String oaid = QhOaidUtils.getOaidFromSdk();
            CommonLog.logDebug("qh_oaid","41oadi=",oaid);
            // Null or empty values are stored as empty strings, so when no exception occurs both
            // keys are present.
            treeMap.put("qdas_m2", TextUtils.isEmpty(qdasM2) ? "" : qdasM2);
            treeMap.put("oaid", TextUtils.isEmpty(oaid) ? "" : oaid);
        }catch (Exception ignore) {
        }

        return treeMap;
    }

    @Override
    public String getHeaderParams(Context context, String... params) {
        // No extra header parameters are supplied for this request.
        return null;
    }

    /**
     * Parsed reply of a card payment; outside code fills it through the static apply methods
     * because the setters are private.
     */
    public static class CardPayResult {
        /**
         * isSuccess compares errorCode with this value (0), so a reply without a numeric
         * error_code (-1) does not count as success.
         */
        public static int successCode = 0;

        public static int fallbackErrorCode = 17;
        public static int defaultErrorCode = 19;

        /**
         * Read once when the class is first loaded; getDisplayMessage formats it with the card
         * type name and card number, in that order.
         */
        public static final String errorFormat = ResourceUtil.getString(ResourceUtil.StringId.pay_errorcode_prefix);

        /**
         * Maps error codes 19, 17, 16, 15 and 1014 to resource messages; for any other code the
         * server's error text is kept.
         */
        public static final SparseArray errorMessages;

        static {
            errorMessages = new SparseArray();
            errorMessages.append(19, ResourceUtil.getString(ResourceUtil.StringId.pay_errorcode_19));
            errorMessages.append(17, ResourceUtil.getString(ResourceUtil.StringId.pay_errorcode_17));
            errorMessages.append(16, ResourceUtil.getString(ResourceUtil.StringId.pay_errorcode_16));
            errorMessages.append(15, ResourceUtil.getString(ResourceUtil.StringId.pay_errorcode_15));
            errorMessages.append(1014, ResourceUtil.getString(ResourceUtil.StringId.pay_errorcode_1014));

        }

        public String errorText; // 错误提示

        public String cardTypeName;
        public int errorCode;// 出错code，该返回码是数字，解析错误将会code=-1；
        public String cardNumber;
        public String orderId;

        private void setErrorText(String errorText) {
            this.errorText = errorText;
        }

        private void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public boolean isSuccess() {
            return this.errorCode == successCode;
        }

        private void setErrorCode(int code) {
            this.errorCode = code;
        }

        private void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        private void setCardTypeName(String cardTypeName) {
            this.cardTypeName = cardTypeName;
        }

        /**
         * Example: errorCode 17 with both card type and number set gives errorFormat filled with
         * (type, number), followed by the code-17 resource text. errorCode -1 with no card number
         * gives the server error text alone. A table hit also overwrites errorText, so later reads
         * of that field see the table text.
         */
        public String getDisplayMessage() {
            // 在原有的错误消息域的基础来看，如果errorCode有替换的消息，就覆盖

            String message = (String) errorMessages.get(this.errorCode);
            if (!TextUtils.isEmpty(message)) {
                this.errorText = message;
            }

            String result = null;
            // The prefix is added only when both the card type name and the card number are
            // non-empty.
            if (!TextUtils.isEmpty(this.cardNumber) && !TextUtils.isEmpty(this.cardTypeName)) {
                result = String.format(errorFormat, this.cardTypeName, this.cardNumber);
            }

            // Without a prefix the result is errorText itself, which can be null.
            if (result == null) {
                result = this.errorText;
            } else {
                result += this.errorText;
            }

            return result;
        }

        public String getOrderId() {
            return this.orderId;
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * parseResult calls all five apply methods, one for each reply field.
         */
        public static void applyErrorCode(CardPayResult result, int errorCode) {
            result.setErrorCode(errorCode);
        }

        public static void applyCardNumber(CardPayResult result, String cardNumber) {
            result.setCardNumber(cardNumber);
        }

        public static void applyCardTypeName(CardPayResult result, String cardTypeName) {
            result.setCardTypeName(cardTypeName);
        }

        public static void applyOrderId(CardPayResult result, String orderId) {
            result.setOrderId(orderId);
        }

        public static void applyErrorText(CardPayResult result, String errorText) {
            result.setErrorText(errorText);
        }

    }
}
