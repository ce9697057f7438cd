/*
 * Holds payment switches as static fields with built-in defaults. parseConfig overwrites them from
 * a JSON config string and hands its bind_cards section to BindCardManager. Readers such as
 * BindCardManager.queryBindCardsWithRetry see whatever the last accepted config set.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.pay.card.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import app.json.JsonArray;
import app.json.JsonException;
import app.json.JsonObject;

import java.util.ArrayList;

public class PayConfig {
    /**
     * debug开关
     */
    public static boolean debugEnabled = DebugFlags.DEBUG;
    /**
     * 信用卡是否可以使用短信支付
     */
    public static boolean smsPayEnable = false;
    /**
     * 信用卡验证金额
     */
    public static int creditVerifyAmount = 20000;
    /**
     * 信用卡绑定结果刷新
     */
    public static boolean shouldRefreshMultiBind = true;
    /**
     * 手机密码开关
     */
    public static boolean mobilePwdOn = false;
    /**
     * 手机密码限制开关
     */
    public static boolean mobilePwdLimitSwitch = false;
    /**
     * 是否已设置手机密码
     */
    public static int hasMobilePwd = 0;
    /**
     * 是否已设置Q币密码
     */
    public static int hasQcoinPwd = 0;

    /**
     * Static setters and getters over the fields below. Any caller can change them, and so can
     * parseConfig.
     */
    public static void setCreditVerifyAmount(int creditVerifyAmount) {
        PayConfig.creditVerifyAmount = creditVerifyAmount;
    }
    public static void setHasQcoinPwd(int hasQcoinPwd) {
        PayConfig.hasQcoinPwd = hasQcoinPwd;
    }
    public static void setHasMobilePwd(int hasMobilePwd) {
        PayConfig.hasMobilePwd = hasMobilePwd;
    }
    /**
     * Same as setHasMobilePwd, under a switch-style name.
     */
    public static void setPayPwdSwitch(int hasMobilePwd) {
        setHasMobilePwd(hasMobilePwd);
    }
    /**
     * Same as setHasQcoinPwd, under a switch-style name.
     */
    public static void setQcoinPwdSwitch(int hasQcoinPwd) {
        setHasQcoinPwd(hasQcoinPwd);
    }

    public static void setMobilePwdLimitSwitch(boolean sw) {
        mobilePwdLimitSwitch = sw;
    }
    public static int getCreditVerifyAmount() {
        return creditVerifyAmount;
    }

    public static boolean shouldRefreshMultiBind() {
        return shouldRefreshMultiBind;
    }

    public static boolean isMobilePwdOn() {
        return mobilePwdOn;
    }
    public static boolean isMobilePwdLimitSwitch() {
        return mobilePwdLimitSwitch;
    }
    public static int getHasMobilePwd() {
        return hasMobilePwd;
    }
    /*
     * parse the config string to apply
     */
    public static void parseConfig(String config) {
        // The whole config string is logged before parsing.
        PayModuleLog.logInfo("PayConfig", "data:" + config);
        try {
            if(TextUtils.isEmpty(config))
              return;
            JsonObject json = new JsonObject(config);
            // If error_code is missing it defaults to -1, so the config is ignored and every field
            // keeps its current value.
            if(json.optInt("error_code", -1) != 0) {
              return;
            }
            smsPayEnable = json.optInt("can_use_sms", 0) == 1;
            PayModuleLog.logInfo("PayConfig", "sSmsPayEnable=", smsPayEnable);
            // Missing keys fall back to the same values as the field initializers. So an accepted
            // config that leaves a key out resets that field to its default, not to its previous
            // value.
            creditVerifyAmount = json.optInt("credit_verify_amount", 20000);
            PayModuleLog.logInfo("PayConfig", "sCreditVerifyAmount=", creditVerifyAmount);
            shouldRefreshMultiBind = json.optInt("credit_reload_multi", 1) == 1;
            PayModuleLog.logInfo("PayConfig", "sShouldRefreshMultiBind=", shouldRefreshMultiBind);
          //手机支付密码开关
            JsonObject moduleObj = json.optJSONObject("module_config");
            // The four password fields change only when the full module_config.switch.mobilepwd
            // path is present. Otherwise they keep their earlier values.
            if(null != moduleObj){
                JsonObject switchObj = moduleObj.optJSONObject("switch");
                if(null != switchObj){
                    JsonObject mobilepwdObj = switchObj.optJSONObject("mobilepwd");
                    if(null != mobilepwdObj){
                        mobilePwdOn = mobilepwdObj.optInt("is_on")==1;
                        mobilePwdLimitSwitch= mobilepwdObj.optInt("limit_switch")==1;
                        hasMobilePwd= mobilepwdObj.optInt("hasmobilepwd");
                        hasQcoinPwd= mobilepwdObj.optInt("hasqcoinpwd");
                    }
                }
            }
            // bind cards
            boolean success = false;
            ArrayList cards = null;
            JsonObject bindReload = json.optJSONObject("bind_cards");
            if(null != bindReload) {
                success = bindReload.optInt("succ", 0) == 1;

                JsonArray bindCards = bindReload.optJSONArray("cards");
                if (null != bindCards) {
                    final int bindCardNum = bindCards.length();
                    cards = new ArrayList(bindCardNum);
                    for(int i = 0; i < bindCardNum; i++) {
                        // Entries that BankCardInfo.parse turns into null are dropped, so the list
                        // can be shorter than the JSON array.
                        BankCardInfo card = BankCardInfo.parse(bindCards.wa(i));
                        if (null != card) {
                            cards.add(card);
                            PayModuleLog.logInfo("PayConfig", card.toString());
                        }
                    }
                }
            }
            PayModuleLog.logInfo("PayConfig", "sBindQuerySucc=", success);
            BindCardManager.setBindQuerySucc(success);
            BindCardManager.setBindCards(cards);
        }catch(JsonException e){
            PayModuleLog.logError("PayConfig", e.toString());
        }
    }
}
