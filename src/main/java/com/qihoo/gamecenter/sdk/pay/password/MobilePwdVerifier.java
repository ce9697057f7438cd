/*
 * Checks a mobile payment password carried in an Intent by sending it, with the user id and two
 * values taken from stored cookies, to QcoinUtil.verifyQCoinMobilePwdAsync. The responseHandler
 * field receives the asynchronous answer. It maps the answer onto PayResult.Code values for the
 * callback saved by the most recent verifyMobilePwd call.
 */
package com.qihoo.gamecenter.sdk.pay.password;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayResult;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinUtil;

import app.json.JsonException;
import app.json.JsonObject;

import org.apache.http.Header;

/**
 * 验证手机支付密码
 */
public class MobilePwdVerifier {
    public Intent intent;
    public Context context;
    public PayResult.Callback callback;

    public String payPwd;
    public String qtUserId;
    public String qtSessionToken;

    public MobilePwdVerifier(Context context) {
        this.context = context;
    }

    /**
     * If the intent, pay_pwd or qihoo_user_id is missing, the method logs and returns without
     * calling onStart or onResult, so the caller gets no response at all.
     */
    public void verifyMobilePwd(Intent intent, PayResult.Callback callback) {
        this.intent = intent;
        this.callback = callback;
        if (null == this.intent) {
            PayModuleLog.logDebug("VerifyMobilePwd", "Intent is null!");
            return;
        }
        payPwd = this.intent.getStringExtra("pay_pwd");
        if (TextUtils.isEmpty(payPwd)) {
            PayModuleLog.logDebug("VerifyMobilePwd", "payPwd is null!");
            return;
        }
        String ercUserId = this.intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(ercUserId)) {
            PayModuleLog.logDebug("VerifyMobilePwd", "Qid is null!");
            return;
        }
        // substring(2) drops the first two characters of each cookie value. An empty cookie leaves
        // the field holding whatever an earlier call stored, or null.
        String[] qtCookies = CookieStore.getQtCookies();
        if (!TextUtils.isEmpty(qtCookies[0])) {
            this.qtUserId = qtCookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(qtCookies[1])) {
            this.qtSessionToken = qtCookies[1].substring(2);
        }
        // callback is called here without a null check, so it must be non-null whenever the
        // request is actually sent.
        this.callback.onStart();
        QcoinUtil.verifyQCoinMobilePwdAsync(context, responseHandler, payPwd, ercUserId, qtUserId, qtSessionToken);
    }

    /**
     * Created when the object is constructed and reused by every request. It reads the callback
     * through getCallback, so it reports to whichever callback was stored most recently.
     */
    public QcoinBaseResponseHandler responseHandler = new QcoinBaseResponseHandler() {
        @Override
        public void onSuccessed(JsonObject response) {
            try {
                // getString throws when there is no token. The exception is only printed, so the
                // callback gets no result in that case.
                String token = response.getString("token");
                PayModuleLog.logInfo("VerifyMobilePwd", "token:" + (TextUtils.isEmpty(token) ? token : "***"));
                getCallback().onResult(PayResult.Code.VERIFY_MOBILE_PAY_PWD_SUCCESS, null, token);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(Header[] headers, Object response) {
            // The raw response is cast to JsonObject before it is passed up, so a response of any other
            // type throws here.
            super.onSuccess(headers, (JsonObject) response);
        }

        @Override
        public void onFailed(String errorCode, String httpStatusCode, String message) {
            //QT失效
            if ("1008".equals(errorCode)) {
                getCallback().onResult(PayResult.Code.QT_INVALID, null,
                        message);
                return;
            }
            //未设置手机支付密码
            if ("2537".equals(errorCode)) {
                getCallback().onResult(PayResult.Code.NO_MOBILE_PAY_PWD, null,
                        message);
                return;
            }
            //手机支付密码错误
            if ("2545".equals(errorCode)) {
                getCallback().onResult(PayResult.Code.MOBILE_PAY_PWD_ERROR, null,
                        message);
                return;
            }
            //手机支付密码错误达到上限
            if ("2544".equals(errorCode)) {
                getCallback().onResult(PayResult.Code.MOBILE_PAY_PWD_ERROR_LOCK, null,
                        message);
                return;
            }
            //1011、2506 不回调
            if ("1011".equals(errorCode) || "2506".equals(errorCode)) {
                return;
            }
            // Any error code not handled above is reported as LOCERROR, with the server message as
            // the payload.
            getCallback().onResult(PayResult.Code.LOCERROR, null,
                    message);
        }

        @Override
        public void onNetWorkError(int reason, String alert) {
            ToastUtil.showBottomToast(getContext(), "网络环境不通");
            getCallback().onResult(
                    PayResult.Code.LOCERROR, null,
                    alert);
        }
    };

    private PayResult.Callback getCallback() {
        return this.callback;
    }

    private Context getContext() {
        return this.context;
    }

}
