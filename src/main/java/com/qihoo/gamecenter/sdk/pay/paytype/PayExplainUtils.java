/*
 * Supplies the help text shown for each pay type, stored in shared preferences under a fixed
 * prefix plus the pay type code. loadExplain returns the stored text. When nothing is stored it
 * falls back to the built-in table from defaultExplains, which it writes out on a background
 * thread through saveAllExplains. In the same call it asks the server for a newer guide, which
 * saveExplain stores for later reads. Every write goes through saveExplain, so stored text never
 * holds carriage returns and an empty text never overwrites a stored one.
 */
package com.qihoo.gamecenter.sdk.pay.paytype;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.NetworkResultCallback;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.pay.PayExplainItem;
import com.qihoo.gamecenter.sdk.pay.task.MobilePayGuideTask;
import app.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class PayExplainUtils {

    /**
     * Builds the preference key by appending the pay type to a fixed prefix, so "zfb" gives the
     * prefix followed by zfb. String.concat throws NullPointerException on a null pay type. The
     * default map is keyed by these full keys, not by bare pay types.
     */
    public static String explainKey(final String payType) {
        return "com.qihoo.gamecenter.sdk.pay.explain.".concat(payType);
    }

    public static void saveExplain(final Context context, final PayExplainItem item) {
        String key = explainKey(item.getPayType());
        String value = item.getExplain();
        // Skips empty text, so a blank item never erases a stored explanation.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            // Removes every run of carriage returns, so text such as "a\r\nb" is stored as "a\nb"
            // with newline breaks only.
            value = value.replaceAll("\\r+", "");
            SharedPrefsUtil.putString(context, key, value);
        }
    }

    // Returns the stored explanation (seeding the defaults when none is stored) and refreshes it from the server.
    public static String loadExplain(final Context context, final Intent intent, final PayExplainItem item) {
        String key = explainKey(item.getPayType());
        String res = SharedPrefsUtil.getString3(context, key);
        // Nothing is stored yet, so this type's text is taken from the defaults table. That needs
        // the pay type to be one of its eleven entries, since map.get gives null otherwise.
        if (TextUtils.isEmpty(res)) {
            Map<String, PayExplainItem> map = defaultExplains();
            res = map.get(key).getExplain();
            // Seeds all defaults, not just this one, so later lookups for other pay types find
            // stored text. The writes run on another thread, and this method does not wait for
            // them.
            saveAllExplains(context, map);
        }

        // The request runs on every call, even when a stored value exists. Its answer only updates
        // storage, so the caller sees a newer guide on its next load, not in this return value.
        new MobilePayGuideTask(context, intent, item.getPayType()).request(new NetworkResultCallback() {
            @Override
            public void onResult(String strMessage, Context ctx) {
                // Hands the raw response to the callback before getContent reads the parsed object
                // from it.
                setNetworkResult(strMessage);
                JsonObject jsonObject = getContent();
                if (null != jsonObject) {
                    String resultGuide = jsonObject.optString("guide");
                    // An absent or empty guide leaves the current text in place. A new guide is
                    // saved under the original item's pay type and name.
                    if (!TextUtils.isEmpty(resultGuide)) {
                        saveExplain(ctx, new PayExplainItem(
                                item.getPayType(),
                                item.getPayName(),
                                resultGuide));
                    }
                }
            }
        });
        return res;
    }

    /**
     * Writes every item of the map on a new thread and returns at once. An exception stops the
     * loop, so later items stay unwritten, and it is logged under a fixed tag rather than thrown.
     */
    public static void saveAllExplains(final Context context, final Map<String, PayExplainItem> map) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (PayExplainItem item : map.values()) {
                        saveExplain(context, item);
                    }
                } catch (Exception e) {
                    PayModuleLog.logError("PayExplainDbUtils", e.toString());
                }
            }
        }).start();
    }

    /**
     * Builds a new map on each call, with eleven built-in texts keyed by explainKey of each pay
     * type. Lines within a text are separated by newlines.
     */
    public static Map<String, PayExplainItem> defaultExplains() {
        Map<String, PayExplainItem> map = new HashMap<String, PayExplainItem>();
        PayExplainItem item = null;

        item = new PayExplainItem(
                "zfb",
                "支付宝",
                "如检测您本地未安装支付宝，则自动为您安装"
        );
        map.put(explainKey(item.getPayType()), item);

        item = new PayExplainItem(
                "360bi",
                "星辰币",
                "•1元人民币兑换1个币；\n" +
                        "•若星辰币余额不足，请到https://pay.example/ 为您的账户进行充值"
        );
        map.put(explainKey(item.getPayType()), item);

        item = new PayExplainItem(
                "SZX_CARD",
                "移动充值卡",
                "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n" +
                        "•支持全国卡 \n" +
                        "•支持如下地方卡：\n" +
                        "广州地方卡（卡号17位，卡密18位）\n" +
                        "江苏地方卡（卡号16位，卡密17位）\n" +
                        "浙江地方卡（卡号10位，卡密8位）\n" +
                        "辽宁地方卡（卡号16位，卡密21位） \n" +
                        "福建地方卡（卡号16位，卡密17位）\n" +
                        "除此之外，其它地方卡均不支持 \n" +
                        "•不支持其它运营商发行的增值业务卡，例如彩铃卡等");
        map.put(explainKey(item.getPayType()), item);

        item = new PayExplainItem(
                "LT_CARD",
                "联通一卡付",
                "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n" +
                        "•支持全国卡（卡号15位，卡密19位）\n" +
                        "•不支持其它运营商发行的增值业务卡，例如彩铃卡等"
        );
        map.put(explainKey(item.getPayType()), item);

        item = new PayExplainItem(
                "DX_CARD",
                "电信充值卡",
                "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n" +
                        "•仅支持全国通用的中国电信充值付费卡（卡号19位，卡密18位）\n" +
                        "•不支持地方卡 •不支持其它运营商发行的增值业务卡，例如彩铃卡等");
        map.put(explainKey(item.getPayType()), item);

        item = new PayExplainItem(
                "JCARD",
                "骏网卡",
                "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！"
        );
        map.put(explainKey(item.getPayType()), item);

        item = new PayExplainItem(
                "QIHUCARD",
                "星辰币卡",
                "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n" +
                        "•请确保您的星辰币卡面值足以支付订单总额，否则将付款失败。\n" +
                        "•使用星辰币卡付款后产生的余额会直接存入您的星辰币账户。"
        );
        map.put(explainKey(item.getPayType()), item);

        // This entry joins three numbered sections, one per carrier card type, separated by blank
        // lines.
        item = new PayExplainItem(
                "MOBILE_CARD",
                "手机充值卡",
                "1.移动充值卡说明\n" +
                        "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！ \n" +
                        "•支持全国卡 \n" +
                        "•支持如下地方卡：\n" +
                        "广州地方卡（卡号17位，卡密18位）\n" +
                        "江苏地方卡（卡号16位，卡密17位）\n" +
                        "浙江地方卡（卡号10位，卡密8位）\n" +
                        "辽宁地方卡（卡号16位，卡密21位）\n" +
                        "福建地方卡（卡号16位，卡密17位）\n" +
                        "除此之外，其它地方卡均不支持\n" +
                        "•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n" +
                        "\n" +
                        "2.联通充值卡说明 \n" +
                        "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n" +
                        "•支持全国卡（卡号15位，卡密19位）\n" +
                        "•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n" +
                        "\n" +
                        "3.电信充值卡说明 \n" +
                        "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n" +
                        "•仅支持全国通用的中国电信充值付费卡（卡号19位，卡密18位）\n" +
                        "•不支持地方卡\n" +
                        "•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n" +
                        "");
        map.put(explainKey(item.getPayType()), item);

        item = new PayExplainItem(
                "MOBILE_PAYPALM",
                "储蓄卡",
                "•第一次使用储蓄卡支付需要输入您的：银行卡号、身份证号、姓名、手机号码，仅需设置一次，下次可直接支付。\n" +
                        "•当订单金额大于1000元时，建议您使用其它支付方式。");
        map.put(explainKey(item.getPayType()), item);

        item = new PayExplainItem(
                "MOBILE_UNPAY",
                "银行卡支付",
                "•使用银联支付需要输入您的银行卡号（信用卡、借记卡、储值卡）、银行预留手机号、短信校验码、银行卡密码等必要信息。\n" +
                        "•当订单金额大于2000元时，建议您使用其它支付方式。\n" +
                        "•每月最高支付限额为5000元，若超过该限额请您更换其它支付方式。");
        map.put(explainKey(item.getPayType()), item);

        item = new PayExplainItem(
                "MOBILE_CREDIT",
                "信用卡支付",
                "•使用信用卡支付需要输入您的银行卡号（信用卡、借记卡、储值卡）、银行预留手机号、短信校验码、银行卡密码等必要信息。\n" +
                        "•当订单金额大于2000元时，建议您使用其它支付方式。\n" +
                        "•每月最高支付限额为5000元，若超过该限额请您更换其它支付方式。");
        map.put(explainKey(item.getPayType()), item);

        return map;
    }
}
