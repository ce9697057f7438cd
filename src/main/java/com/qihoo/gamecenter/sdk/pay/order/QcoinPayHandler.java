/*
 * The constructor sets a versioned resource path through a static QcoinUtil setter before any
 * order is placed. startPay's callback always reports onOrderResponse first. It then picks one of
 * two ways to read the reply, based on two stored switches. In the token flow, a record holding
 * both token and seckey yields ONGOING and a hand-off through launchQcoinActivity, whose result
 * returns to the host activity rather than to PayCallback. In the other flow, the reply itself is
 * the final result. The two flows differ in how they treat null bodies, missing records and order
 * ids.
 */
package com.qihoo.gamecenter.sdk.pay.order;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.SdkPaths;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.res.StringRes;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.callback.PayStatus;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.pay.task.QcoinMobilePayOrderTask;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;

import app.json.JsonObject;

/**
 * Places a QcoinMobilePayOrderTask order. Two stored switches decide how the reply is read: as a token and
 * seckey handed to QcoinActivity, or as a direct order result.
 */
public class QcoinPayHandler {
    public Activity activity;
    public Intent intent;
    public PayCallback callback;
    /**
     * Written from order_id by the callback in either flow, and reported back as the id of the
     * order.
     */
    public String orderId;

    public QcoinPayHandler(Activity activity, Intent intent, PayCallback callback) {
        this.intent = intent;
        this.activity = activity;
        this.callback = callback;
        // For example, a version code of 100 yields 360sdk_res/res_100_7.dat.
        String res_path = "360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_7"+".dat";
        PayModuleLog.logInfo("QihooCoinPay", "360bi res_path:" + res_path);
        QcoinUtil.setResFullPath(res_path);
    }

    public void startPay() {
        QcoinMobilePayOrderTask aPayOrderTask = new QcoinMobilePayOrderTask(activity, intent);
        aPayOrderTask.request(new CancelableCallback() {
            @Override
            public void onResult(int errorCode, String errorMsg, JsonObject optJsonObject) {
                PayModuleLog.logInfo("QihooCoinPay", "\nOrder Info: \n", optJsonObject);
                // Reported for every reply, before either flow is chosen.
                callback.onOrderResponse(true, null);
                // The token flow runs only when pay_pwd_switch is exactly 0 and qcoin_pwd_switch
                // is exactly 1. Any other pair of stored values takes the direct-result flow.
                if (SharedPrefsUtil.getInt(activity, "pay_pwd_switch") == 0
                        && SharedPrefsUtil.getInt(activity, "qcoin_pwd_switch") == 1) {
                    // In this flow a null body is treated like a request failure and reported as
                    // LOCERROR with errorMsg.
                    if (errorCode == 0 && optJsonObject != null) {
                        int status_code = optJsonObject.optInt("error_code");
                        if (status_code == 0) {
                            orderId = optJsonObject.optString("order_id");
                            // The record decides the outcome. With a record, token and seckey must
                            // both be non-empty to launch. Without one, a non-empty order id alone
                            // counts as SUCCESS.
                            JsonObject recordObj = optJsonObject.optJSONObject("record");
                            if (recordObj != null) {
                                String token = recordObj.optString("token");
                                String seckey = recordObj.optString("seckey");
                                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(seckey)) {
                                    callback.onResult(PayStatus.ORDER_FAILURE, "", StringRes.get(StringRes.Id.order_num_achieve_fail));
                                } else {
                                    // ONGOING is reported before the launch, because the final
                                    // outcome arrives through the host activity and not through
                                    // this callback.
                                    callback.onResult(PayStatus.ONGOING, orderId, "调用360币sdk");
                                    launchQcoinActivity(token, seckey);
                                }
                            } else {
                                if (!TextUtils.isEmpty(orderId)) {
                                    callback.onResult(PayStatus.SUCCESS, orderId, "");
                                } else {
                                    callback.onResult(PayStatus.FAILURE, "", StringRes.get(StringRes.Id.order_num_achieve_fail));
                                }
                            }
                        } else {
                            // This switch has no case for 400 or 4009909. Those codes reach
                            // default, which gives the same ORDER_FAILURE with the server's error
                            // text.
                            switch (status_code) {
                                case 4010201: // token失效
                                case 4010202: // token失效
                                    callback.onResult(PayStatus.TOKEN_INVALID, "", "登录已失效，请重新登录");
                                    break;
                                case 4009911: // qt失效
                                case 4009912: // qt失效
                                case 4009913: // qt失效
                                case 4009914:
                                    callback.onResult(PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                                    break;
                                default:
                                    callback.onResult(PayStatus.ORDER_FAILURE, "", optJsonObject.optString("error"));
                                    break;
                            }
                        }
                    } else {
                        callback.onResult(PayStatus.LOCERROR, "", errorMsg);
                    }
                } else {
                    // Here a request failure returns early, while a null body with errorCode 0
                    // continues into the status handling below.
                    if (errorCode != 0) {
                        callback.onResult(PayStatus.LOCERROR, "", errorMsg);
                        return;
                    }

                    // MAX_VALUE stands in for a missing body, so a null reply skips the success
                    // branch and reaches the default case with an empty message. This also
                    // guarantees optJsonObject is non-null wherever it is dereferenced below.
                    int status_code = Integer.MAX_VALUE;
                    String status_msg = "";
                    if (optJsonObject != null) {
                        status_code = optJsonObject.optInt("error_code");
                        status_msg = optJsonObject.optString("error");
                        PayModuleLog.logInfo("QihooCoinPay", "下单请求结果：" + optJsonObject.toString());
                    }

                    // Three outcomes follow. A code of success with paydata and an id gives
                    // SUCCESS. An id without that confirmation gives FAILURE that still carries
                    // the id. No id at all gives ORDER_FAILURE.
                    if (status_code == 0) {
                        String status = optJsonObject.optString("code");
                        String paydata = optJsonObject.optString("paydata");
                        orderId = optJsonObject.optString("order_id");
                        if ("success".equals(status) && !TextUtils.isEmpty(paydata) && !TextUtils.isEmpty(orderId)) {
                            // 正常下单
                            PayModuleLog.logInfo("QihooCoinPay", "下单成功");
                            callback.onResult(PayStatus.SUCCESS, orderId, "");
                        } else if (!TextUtils.isEmpty(orderId)) {
                            // 订单已创建，但未确认支付完成
                            PayModuleLog.logInfo("QihooCoinPay", "下单结果未确认支付完成");
                            callback.onResult(PayStatus.FAILURE, orderId, status_msg);
                        } else {
                            PayModuleLog.logInfo("QihooCoinPay", "下单失败：errCode=0，但其他数据异常");
                            callback.onResult(PayStatus.ORDER_FAILURE, "", StringRes.get(StringRes.Id.order_num_achieve_fail));
                        }
                    } else {
                        PayModuleLog.logInfo("QihooCoinPay", "下单失败");
                        switch (status_code) {
                            case 400:
                            case 4009909:
                                callback.onResult(PayStatus.ORDER_FAILURE, "", optJsonObject.optString("error"));
                                break;
                            case 4010201: // token失效
                            case 4010202: // token失效
                                callback.onResult(PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
                                break;
                            case 4009911: // qt失效
                            case 4009912: // qt失效
                            case 4009914:
                            case 4009913: // qt失效
                                callback.onResult(PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                                break;
                            // Unlike the default in AliPayDaikouHandler, a known order id does not
                            // change the status here; any unlisted code reports ORDER_FAILURE.
                            default:
                                callback.onResult(PayStatus.ORDER_FAILURE, "", status_msg);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Clones the incoming intent so its extras reach QcoinActivity while the stored intent stays
     * unmodified. The clone then gets a target class, a load folder, the token and the seckey.
     */
    private void launchQcoinActivity(String token, String seckey) {
        Intent payIntent = (Intent) intent.clone();
        payIntent.setClass(activity, QcoinActivity.class);
        String res_path = SdkPaths.getBaseFolder(activity) + "762";
        payIntent.putExtra("basefolder_load", res_path);
        payIntent.putExtra("token", token);
        payIntent.putExtra("seckey", seckey);
        // The outcome is delivered to the host activity's onActivityResult with request code 2,
        // not to this handler.
        activity.startActivityForResult(payIntent, 2);
    }
}
