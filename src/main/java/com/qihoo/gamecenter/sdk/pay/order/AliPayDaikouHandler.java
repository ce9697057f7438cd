/*
 * Places a signing-capable quick order through AliPayQuickOrderTask and turns the server reply
 * into one PayCallback result, or into a sign-start notice when signing is needed. startPay only
 * issues the request. Its callback first reports onOrderResponse, then branches on the transport
 * error code, then the reply's error_code, then whether the nested paydata carries a sign_url.
 * When a sign_url is present, startAlipaySign marks the container as signing and opens the wallet
 * app through an alipays deep link that wraps the encoded URL. The callback writes the orderId
 * field, and the failure branch reads it again.
 */
package com.qihoo.gamecenter.sdk.pay.order;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.EventTracker;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.res.StringRes;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.callback.PayStatus;
import com.qihoo.gamecenter.sdk.pay.component.PayComponentManager;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.pay.paytype.PayUtils;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import app.json.JsonException;
import app.json.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AliPayDaikouHandler {
    public Activity activity;
    public Intent intent;
    public PayCallback callback;
    public String payParams;
    public APayContainer payContainer;
    /**
     * Only passed through to AliPayQuickOrderTask; this class does not branch on it.
     */
    public boolean signMode;
    /**
     * Overwritten from order_id whenever a reply body arrives; left unchanged when the body is
     * null.
     */
    public String orderId;

    public AliPayDaikouHandler(APayContainer payContainer, Activity activity, Intent intent, PayCallback callback, boolean signMode, String payParams) {
        this.intent = intent;
        this.activity = activity;
        this.callback = callback;
        this.signMode = signMode;
        this.payParams = payParams;
        this.payContainer = payContainer;
    }

    /**
     * Returns as soon as the request is issued. All outcome reporting runs later in the callback,
     * which reads the activity, intent and callback fields at that time.
     */
    public void startPay() {
        EventTracker.track(activity, true, "order_daikou_start", false, false, null);
        AliPayQuickOrderTask aPayOrderTask = new AliPayQuickOrderTask(activity, intent, signMode, payParams);
        aPayOrderTask.request(new CancelableCallback() {
            @Override
            public void onResult(int errorCode, String errorMsg, JsonObject optJsonObject) {
                // The key is built per user, e.g. a qihoo_user_id extra of 123 gives
                // IsSignAliPayDaiKou123. The flag only decides whether sign-failure stats are
                // sent; it never changes the reported status.
                boolean isSigned = SharedPrefsUtil.getBoolean(activity,
                        "IsSignAliPayDaiKou" + intent.getStringExtra("qihoo_user_id"), false);

                PayModuleLog.logInfo("ALiPayQuick",  "\nOrder Info: \n",optJsonObject);
                // Runs for every reply, before any branch, so the caller learns that the order
                // call returned even when it then fails.
                callback.onOrderResponse(true, null);
                // A non-zero errorCode is a request-level failure, so the body is not inspected at
                // all.
                if (errorCode != 0) {
                    callback.onResult(PayStatus.LOCERROR, "", errorMsg);
                    EventTracker.track(activity, true, "order_daikou_fail", true, false, errorMsg);
                    return;
                }

                // MAX_VALUE stands in for a missing body, so a null reply can never pass the
                // status_code == 0 test. It ends in the default failure case with an empty
                // message, which is also why optJsonObject is non-null wherever it is dereferenced
                // below.
                int status_code = Integer.MAX_VALUE;
                String status_msg = "";
                if (optJsonObject != null) {
                    status_code = optJsonObject.optInt("error_code");
                    status_msg = optJsonObject.optString("error");
                    PayModuleLog.logInfo("ALiPayQuick", "下单请求结果：" + optJsonObject.toString());
                    orderId = optJsonObject.optString("order_id");
                }

                if (status_code == 0) {
                    // paydata is itself a JSON string nested in the reply. A parse failure is only
                    // printed and leaves payObj null.
                    String paydata = optJsonObject.optString("paydata");
                    JsonObject payObj = null;
                    try {
                        payObj = new JsonObject(paydata);
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                    // The order counts as placed only when both paydata and order_id are
                    // non-empty.
                    if (TextUtils.isEmpty(paydata) || TextUtils.isEmpty(orderId)) {
                        // 订单相关数据为空
                        PayModuleLog.logInfo("ALiPayQuick", "下单失败：errCode=0，但其他数据异常");
                        callback.onResult(PayStatus.ORDER_FAILURE, "", StringRes.get(StringRes.Id.order_num_achieve_fail));
                        if (isSigned) {
                            StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_sign_failed", StatReporter.buildParams("PayFailedReason", "订单相关数据为空"));
                        }
                        EventTracker.track(activity, true, "order_daikou_fail", true, false, "订单相关数据为空");
                    } else {
                        PayModuleLog.logInfo("ALiPayQuick", "下单成功");
                        String signUrl = payObj.optString("sign_url");
                        PayModuleLog.logInfo("ALiPayQuick", "下单成功,sign_url="+signUrl);
                        // With no sign_url, no signing step is needed, and the order is reported
                        // as SUCCESS with its id. Otherwise signing is launched, and the caller
                        // gets onSignStarted instead of onResult.
                        if (TextUtils.isEmpty(signUrl)) {
                            callback.onResult(PayStatus.SUCCESS, orderId, "");
                            StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_sign_success");
                        } else {
                            startAlipaySign(signUrl);
                            callback.onSignStarted(orderId, true, "");
                        }
                        // The success event is logged for both the direct-success and the
                        // sign-started cases.
                        EventTracker.track(activity, true, "order_daikou_succ", true, true, null);
                    }

                } else {
                    PayModuleLog.logInfo("ALiPayQuick", "下单失败");
                    if (isSigned) {
                        StatReporter.onEvent(activity, "360sdk_pay_alipay_daikou_sign_failed", StatReporter
                                .buildParams("PayFailedReason", status_code + "：" + status_msg));
                    }
                    // 400 and 4009909 pass the server's error text through, and the codes
                    // commented as token or qt expiry get fixed re-login statuses. Every other
                    // code, including MAX_VALUE from a null body, becomes FAILURE when an order id
                    // is known and ORDER_FAILURE otherwise.
                    switch (status_code) {
                        case 400:
                        case 4009909:
                            callback.onResult(PayStatus.ORDER_FAILURE, "", optJsonObject.optString("error"));
                            EventTracker.track(activity, true, "order_daikou_fail", true, false, "登录失效");
                            break;
                        case 4010201: // token失效
                        case 4010202: // token失效
                            callback.onResult(PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
                            EventTracker.track(activity, true, "order_daikou_fail", true, false, "登录失效");
                            break;
                        case 4009911: // qt失效
                        case 4009912: // qt失效
                        case 4009914:
                        case 4009913: // qt失效
                            callback.onResult(PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                            EventTracker.track(activity, true, "order_daikou_fail", true, false, "登录失效");
                            break;
                        default:
                            if (!TextUtils.isEmpty(orderId)) {
                                callback.onResult(PayStatus.FAILURE, "", status_msg);
                            } else {
                                callback.onResult(PayStatus.ORDER_FAILURE, "", status_msg);
                            }
                            EventTracker.track(activity, true, "order_daikou_fail", true, false, "未知错误");
                            break;
                    }
                }
            }
        }, payParams);
    }

    private void startAlipaySign(String url){
        EventTracker.track(activity, true, "pay_daikou_start", false, false, null);
        // The signing flag is set before the activity check, so it is set even when no launch
        // follows.
        if (payContainer != null) {
            payContainer.setSigning(true);
        }
        if (activity == null) {
            return;
        }
        // The launch is attempted only if the wallet package is installed. Otherwise a bottom
        // toast is the only effect and no progress is shown.
        boolean installed = PayUtils.isPackageInstalled(activity,"com.eg.android.AlipayGphone");

        // 检测当前设备是否安装支付宝。
        if (!installed) {
            ToastUtil.showToastWithGravity(activity, "您需要先安装支付宝钱包才能授权", Gravity.BOTTOM);
        } else {
            PayComponentManager.INSTANCE.showProgress(activity, "正在跳转去支付宝签约...");
            try {
                url = URLEncoder.encode(url, "GBK");
                StringBuilder sb = new StringBuilder();
                sb.append("alipays://platformapi/startapp?appId=");
                sb.append("20000067");
                sb.append("&url=");
                sb.append(url);
                String alipaysProtocol = sb.toString();
                Intent intent = new Intent();
                // No component is set, so the system resolves the alipays scheme to whichever
                // installed app handles it.
                intent.setData(Uri.parse(alipaysProtocol));
                activity.startActivity(intent);
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }

        }
    }

}
