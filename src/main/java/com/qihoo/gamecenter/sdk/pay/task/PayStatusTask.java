/*
 * Asks the server for the status of a mobile payment order and parses the reply into a
 * PayStatusResult. The Intent comes from the Activity context or from setIntent, and getUrl uses
 * it to choose the coupon-enabled or the internal status endpoint. buildParams needs a user id and
 * an order id, waits three seconds, and returns a key-sorted map for the BaseHttpTask base.
 * parseResponse hands the JSON reply to parseResult. parseResult fills the result from top-level
 * fields and from the optional qcoin, coupon_share and pay_bonus objects.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.hook.HookLog;
import com.qihoo.gamecenter.sdk.pay.card.QuickPayUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayFlowHelper;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import app.json.JsonObject;

import java.util.Map;
import java.util.TreeMap;

public class PayStatusTask extends BaseHttpTask {
    public Intent intent;

    /**
     * Only an Activity context supplies an Intent here; with any other Context, intent stays null
     * until setIntent is called.
     */
    public PayStatusTask(Context context, Callback callback) {
        super(context, callback, true);
        if (context instanceof Activity) {
            intent = ((Activity) context).getIntent();
        }

    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public PayStatusTask setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public Object parseResponse(JsonObject json) {
        return parseResult(json);
    }

    @Override
    public String getUrl() {
        // The endpoint depends on the Intent, so intent should be set before getUrl runs;
        // buildParams also calls getUrl for its log line.
        if (PayFlowHelper.isCouponEnabled(intent))
            return "https://paycenter.example/simple/mobile_pay_status.json";
        else
            return "https://paycenter.example/internal/mobile_pay_status.json";
    }

    @Override
    public Map buildParams(Context context, String... params) {

        // params are read by position: 0 user id, 1 order id, 2 is_last flag.
        String qihooUserId = getParam(0, params);
        String orderId = getParam(1, params);
        String isLast = getParam(2, params);

        // Without a user id or order id, no map is built and null is returned.
        if (TextUtils.isEmpty(qihooUserId) || TextUtils.isEmpty(orderId)) {
            return null;
        }

        TreeMap<String, String> params2 = new TreeMap<String, String>();
        // user_id, order_id and app_key are always sent; is_last and quick_info only when the
        // checks below pass.
        params2.put("user_id", qihooUserId);
        params2.put("order_id", orderId);

        String appKey = DeviceUtil.getAppKey(context);
        params2.put("app_key", appKey);

        // is_last is sent only when the third parameter is exactly "1"; any other value leaves the
        // key out.
        if (isLast.equals("1")) {
            params2.put("is_last", "1");
        }

        String quickInfo = QuickPayUtil.buildQuickPayParams(context);

        PayModuleLog.logInfo("OAMobilePayStatusTask", "quickInfo=", quickInfo);
        // quick_info is logged whether or not it is empty, but sent only when non-empty.
        if (!TextUtils.isEmpty(quickInfo)) {
            params2.put("quick_info", quickInfo);
        }
        // Sleeps three seconds on the calling thread before signing, so every status query is
        // delayed by at least that long. An interruption is logged and the build goes on.
        try {
            Thread.sleep(3 * 1000);
        } catch (Exception e) {
            PayModuleLog.logError("OAMobilePayStatusTask", e.toString());
        }

        // The signed query string here feeds only the log line below; the map returned is params2.
        String data = DeviceUtil.buildSignedQuery(params2, DeviceUtil.getSignKey(context));

        HookLog.log("pay_query", "query status url:" + getUrl() + "?" + data);

        return params2;
    }

    @Override
    public String getHeaderParams(Context context, String... params) {
        return null;
    }

    /**
     * Returns null for a null reply, and for a reply whose error_code is missing or not a number
     * because -1 is the default. A reply that really carries error_code -1 is handled the same
     * way.
     */
    public PayStatusResult parseResult(JsonObject json) {
        HookLog.log("pay_query", "query result:" + json);

        // The reply is logged before the null check, so a null reply is logged too.
        if (json == null) return null;
        int errorCode = json.optInt("error_code", -1);
        PayModuleLog.logInfo("OAMobilePayStatusTask", "getHttpResp remoteContent:" + json.toString());

        if (errorCode == -1) {
            return null;
        }
        // status_code defaults to -1, and amount and coupon_amount default to 0, when absent.
        int statusCode = json.optInt("status_code", -1);
        String statusText = json.optString("status_text");
        // Counts as bound only when is_bind equals 1; a missing key or any other value gives
        // false.
        boolean isBound = (json.optInt("is_bind", 0) == 1 ? true : false);
        int amount = json.optInt("amount", 0);
        int couponAmount = json.optInt("coupon_amount", 0);
        String help_url = json.optString("help_url");
        String help_text = json.optString("help_text");

        PayStatusResult result = new PayStatusResult();
        result.setErrorCode(errorCode);
        result.setStatusCode(statusCode);
        result.setStatusText(statusText);
        result.setBound(isBound);
        result.setAmount(amount);
        result.setCouponAmount(couponAmount);
        result.setHelpText(help_text);
        result.setHelpUrl(help_url);

        /**
         * Q币信息
         */
        JsonObject qcoin = json.optJSONObject("qcoin");
        // The three nested objects are optional, and a missing one leaves its fields at their
        // defaults. From qcoin, num, total and save are copied as strings into qcoinNum,
        // qcoinTotal and qcoinSave.
        if (qcoin != null) {
            PayModuleLog.logInfo("OAMobilePayStatusTask", "qcoin_num:" + qcoin.optString("num"));
            PayModuleLog.logInfo("OAMobilePayStatusTask", "qcoin_save:" + qcoin.optInt("save"));
            String qcoinSave = qcoin.optString("save");
            String qcoinTotal = qcoin.optString("total");
            result.setQcoinNum(qcoin.optString("num"));
            result.setQcoinTotal(qcoinTotal);
            result.setQcoinSave(qcoinSave);
        }

        /**
         * 优惠券信息
         */
        JsonObject coupon_share = json.optJSONObject("coupon_share");
        // coupon_share supplies the coupon, raffle, add-up and pay-ad fields together, so all of
        // them are set or none are.
        if (coupon_share != null) {
            PayModuleLog.logInfo("OAMobilePayStatusTask", "coupon_share num:" + coupon_share.optString("coupons_num"));
            PayModuleLog.logInfo("OAMobilePayStatusTask", "coupon_share id:" + coupon_share.optInt("share_id"));
            String couponsNum = coupon_share.optString("coupons_num");
            String shareId = coupon_share.optString("share_id");
            String gotCoupon = coupon_share.optString("got_coupon");
            String couponsAppScope = coupon_share.optString("coupons_app_scope");
            String isAwardCoupon = coupon_share.optString("is_award_coupon");
            String awardCouponAmount = coupon_share.optString("award_coupon_amount");

            String isShareCoupon = coupon_share.optString("is_share_coupon");

            // 抽奖信息
            int raffleChance = coupon_share.optInt("raffleChance", 0);
            String raffleUrl = coupon_share.optString("raffleUrl");
            String raffleAd = coupon_share.optString("raffleAd");

            // 累计共享
            String addUpTip = coupon_share.optString("addUpTip");
            String addUpUrl = coupon_share.optString("addUpUrl");

            // 支付广告
            String payAdUrl = coupon_share.optString("payAdUrl");
            String payAdImg = coupon_share.optString("payAdImg");

            result.setCouponsNum(couponsNum);
            result.setShareId(shareId);
            result.setGotCoupon(gotCoupon);
            result.setCouponsAppScope(couponsAppScope);
            result.setAwardCouponAmount(awardCouponAmount);
            result.setIsAwardCoupon(isAwardCoupon);
            result.setIsShareCoupon(isShareCoupon);

            // 抽奖信息
            result.setRaffleChance(raffleChance);
            result.setRaffleUrl(raffleUrl);
            result.setRaffleAd(raffleAd);

            // 累计共享
            result.setAddUpTip(addUpTip);
            result.setAddUpUrl(addUpUrl);

            // 支付广告
            result.setPayAdUrl(payAdUrl);
            result.setPayAdImg(payAdImg);

        }

        /**
         * 充值Q点信息
         */
        JsonObject pay_bonus = json.optJSONObject("pay_bonus");
        // pay_bonus works the same way: when it is absent, creditNum and giftCode stay null.
        if (pay_bonus != null) {

            // Both values are copied as strings, and of the two only giftCode has a getter in this
            // class.
            String creditNum = pay_bonus.optString("credit_num");
            String giftCode = pay_bonus.optString("gift_code");

            result.setCreditNum(creditNum);
            result.setGiftCode(giftCode);
        }
        return result;

    }

    /**
     * Holder filled by parseResult. Every field is public, so callers can read fields directly or
     * through getters; qcoinNum, couponsAppScope, gotCoupon and creditNum are set but have no
     * getter.
     */
    public static class PayStatusResult {
        /**
         * Server error_code; parseResult never builds a result holding -1 here.
         */
        public int errorCode; // 错误号码
        /**
         * -1 when the reply had no numeric status_code.
         */
        public int statusCode;
        public String statusText;
        public boolean isBound;
        /**
         * Both start at 0, and parseResult also passes 0 when the keys are missing.
         */
        public int amount = 0;
        public int couponAmount = 0;
        public String qcoinTotal;
        public String qcoinNum;
        public String qcoinSave;
        public String creditNum; // 充值Q点不显示

        public String giftCode;

        // 领券
        public String shareId;
        public String couponsAppScope;
        public String couponsNum;
        public String awardCouponAmount;
        public String gotCoupon;
        public String isAwardCoupon;
        public String isShareCoupon;

        // 抽奖
        public int raffleChance;
        public String raffleAd;
        public String raffleUrl;

        // 帮助
        public String helpUrl;
        public String helpText;

        // 累计提示和连接
        public String addUpTip;
        public String addUpUrl;

        // 支付广告
        public String payAdUrl;
        public String payAdImg;


        public String getAddUpTip() {
            return addUpTip;
        }

        public String getAddUpUrl() {
            return addUpUrl;
        }

        public String getPayAdUrl() {
            return payAdUrl;
        }

        public String getPayAdImg() {
            return payAdImg;
        }


        public int getErrorCode() {
            return this.errorCode;
        }

        public int getStatusCode() {
            return this.statusCode;
        }

        public String getStatusText() {
            return this.statusText;
        }

        /**
         * True only when the reply carried is_bind equal to 1.
         */
        public boolean isBound() {
            return this.isBound;
        }

        public int getAmount() {
            return this.amount;
        }

        public int getCouponAmount() {
            return this.couponAmount;
        }

        /**
         * Q币充值信息
         */
        public String getQcoinTotal() {
            return qcoinTotal;
        }

        public String getQcoinSave() {
            return qcoinSave;
        }

        /**
         * 优惠信息
         *
         */
        public String getGiftCode() {
            return giftCode;
        }

        public String getShareId() {
            return shareId;
        }

        public String getCouponsNum() {
            return couponsNum;
        }

        public String getAwardCouponAmount() {
            return awardCouponAmount;
        }

        public String getIsAwardCoupon() {
            return isAwardCoupon;
        }

        public String getIsShareCoupon() {
            return isShareCoupon;
        }


        /**
         * 抽奖活动信息
         */

        public int getRaffleChance() {
            // 0 when coupon_share or its raffleChance key is missing.
            return this.raffleChance;
        }

        public String getRaffleUrl() {
            return this.raffleUrl;
        }

        public String getRaffleAd() {
            return this.raffleAd;
        }


        /**
         * 帮助信息
         */

        public String getHelpText() {
            return this.helpText;
        }

        public String getHelpUrl() {
            return this.helpUrl;
        }


        /**
         * The setters only assign and do no checking, so any value, including null, is stored as
         * given.
         */
        public void setErrorCode(int code) {
            this.errorCode = code;
        }

        public void setStatusCode(int code) {
            this.statusCode = code;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setCouponAmount(int couponAmount) {
            this.couponAmount = couponAmount;
        }

        public void setQcoinNum(String qcoinNum) {
            this.qcoinNum = qcoinNum;
        }

        /**
         * 设置Q点信息
         */

        public void setQcoinSave(String qcoinSave) {
            this.qcoinSave = qcoinSave;
        }

        // 优惠券
        public void setShareId(String shareId) {
            this.shareId = shareId;
        }

        public void setCouponsAppScope(String couponsAppScope) {
            this.couponsAppScope = couponsAppScope;
        }

        public void setGotCoupon(String gotCoupon) {
            this.gotCoupon = gotCoupon;
        }

        public void setCouponsNum(String couponsNum) {
            this.couponsNum = couponsNum;
        }

        public void setAwardCouponAmount(String awardCouponAmount) {
            this.awardCouponAmount = awardCouponAmount;
        }

        public void setIsAwardCoupon(String isAwardCoupon) {
            this.isAwardCoupon = isAwardCoupon;
        }

        public void setIsShareCoupon(String isShareCoupon) {
            this.isShareCoupon = isShareCoupon;
        }

        /**
         * 抽奖信息设置
         */

        public void setRaffleUrl(String url) {
            this.raffleUrl = url;
            ;
        }

        public void setRaffleAd(String ad) {
            this.raffleAd = ad;
            ;
        }

        /**
         * 帮助信息
         */
        public void setHelpText(String text) {
            this.helpText = text;
            ;

        }

        public void setHelpUrl(String url) {
            this.helpUrl = url;
            ;

        }

        /**
         * 累计
         */
        public void setAddUpTip(String addUpTip) {
            this.addUpTip = addUpTip;
        }

        public void setAddUpUrl(String addUpUrl) {
            this.addUpUrl = addUpUrl;
        }

        public void setPayAdUrl(String payAdUrl) {
            this.payAdUrl = payAdUrl;
        }

        public void setPayAdImg(String payAdImg) {
            this.payAdImg = payAdImg;
        }

        public void setStatusText(String text) {
            this.statusText = text;
        }

        public void setCreditNum(String creditNum) {
            this.creditNum = creditNum;
        }

        public void setGiftCode(String giftCode) {
            this.giftCode = giftCode;
        }

        public void setQcoinTotal(String qcoinTotal) {
            this.qcoinTotal = qcoinTotal;
        }

        public void setRaffleChance(int chance) {
            this.raffleChance =chance;
        }
        public void setBound(boolean bound) {
            this.isBound  =bound;
        }
    }

}
