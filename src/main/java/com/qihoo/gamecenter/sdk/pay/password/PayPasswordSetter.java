/*
 * Starts the Q-coin flow that sets or resets the mobile payment password, using cookie values and
 * the login ticket. It then waits for the result broadcast on the action packageName +
 * "mg_is_caller". registerReceiver must run before QcoinUtil.setMobilePwd so the result can be
 * received. The receiver records a newly set password in PayConfig and shared preferences,
 * unregisters itself and reports to the PayCallback.
 */
package com.qihoo.gamecenter.sdk.pay.password;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.paytype.PayCallback;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.zentero.qcoinpay.QcoinUtil;

public class PayPasswordSetter {
    public Activity activity;
    // broadcast
    public SetResultReceiver receiver;
    public PayCallback callback;
    public String qtUserId;
    public String qtSessionToken;

    /**
     * The context must be an Activity. Any other kind throws ClassCastException here.
     */
    public PayPasswordSetter(Context context) {
        this.activity = (Activity) context;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns with only a toast when the cookies or ticket are missing. Only the offline branch
     * calls the callback without waiting for a broadcast.
     */
    public void setPayPassword(boolean isSet) {
        String[] qtCookies = CookieStore.getQtCookies();
        if (qtCookies == null) {
            PayModuleLog.logInfo("SetPayPassWord", "qtCookies is null");
            ToastUtil.showBottomToast(activity, "信息获取失败");
            return;
        }
        if (!TextUtils.isEmpty(qtCookies[0])) {
            this.qtUserId = qtCookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(qtCookies[1])) {
            this.qtSessionToken = qtCookies[1].substring(2);
        }
        String mTicket = CookieStore.getTicket();
        if (TextUtils.isEmpty(mTicket)) {
            ToastUtil.showBottomToast(activity, "用户未登录");
            return ;
        }
        // The receiver is registered before the flow starts, so a fast result broadcast is not
        // missed. "mg_is_caller" is passed along and matches the filter's action suffix.
        if (NetworkUtils.isNetworkConnected(activity)) {
            registerReceiver();
            QcoinUtil.setMobilePwd(activity, mTicket, qtUserId, qtSessionToken, isSet, "mg_is_caller", "");
        } else {
            ToastUtil.showBottomToast(activity, "网络环境不通");
            if (null != this.callback) {
                // The last argument is 0 here and 1 in the receiver's callback.
                this.callback.onPayResult(65312, null, 0);
            }
        }
    }

    /**
     * Clears the field only after unregistering succeeds, so a later registerReceiver can create a
     * new receiver. If unregistering throws, the old receiver stays in the field.
     */
    private void unregisterReceiver() {
        if (null != receiver) {
            try {
                activity.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Does nothing while a receiver is already stored, so repeated calls share one receiver. On
     * Android 13 and later it is registered as not exported. If registration fails the field goes
     * back to null.
     */
    private void registerReceiver() {
        if (null == receiver) {
            try {
                IntentFilter filter = new IntentFilter(activity.getPackageName() + "mg_is_caller");
                receiver = new SetResultReceiver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(receiver, filter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                receiver = null;
            }

        }
    }

    private class SetResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // getExtras can return null. All fields are read without a check, so the sender must
            // always attach extras.
            String mPCErrorCode = extras.getString("pc_error_code");
            String mUCErrorCode = extras.getString("uc_error_code");
            String mErrorMsg = extras.getString("error_msg");
            PayModuleLog.logDebug("SetPayPassWord", "SetResultReceiver mPCErrorCode " + mPCErrorCode);
            PayModuleLog.logDebug("SetPayPassWord", "SetResultReceiver mUCErrorCode " + mUCErrorCode);
            PayModuleLog.logDebug("SetPayPassWord", "SetResultReceiver mErrorMsg " + mErrorMsg);
            // When pc_error_code is "1008", the container activity opens with action code 4009911
            // and the receiver unregisters. The PayCallback is not called.
            if ("1008".equals(mPCErrorCode)) {
                Intent intent_login = new Intent();
                intent_login.putExtra("action_code", 4009911);
                intent_login.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent_login.setClassName(getActivity(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                getActivity().startActivity(intent_login);
                unregisterReceiver();
                return;
            }
            /* 设置密码结果 */
            int setState = extras.getInt("set_state");
            /* 管理密码结果 */
            int manState = extras.getInt("man_state");
            PayModuleLog.logInfo("SetPayPassWord", "SetPayPawd onReceive-setState:" + setState);
            switch (setState) {
                case 0:
                    break;
                case 300:
                    // Only 300 records that a password exists, both in PayConfig and in the
                    // "pay_pwd_switch" preference that is read back and logged below.
                    PayConfig.setHasMobilePwd(1);
                    SharedPrefsUtil.putInt(context, "pay_pwd_switch", 1);
                    break;
                case 400:
                    break;
                case 500:
                    ToastUtil.showBottomToast(getActivity(), "设置密码失败");
                    break;
                case 600:
                    ToastUtil.showBottomToast(getActivity(), "重置密码失败");
                    break;
                default:
                    ToastUtil.showBottomToast(getActivity(), "未知情况");
                    break;
            }
            // Only 0, 700 and 800 pass silently. Any other management state shows an "unknown
            // situation" toast, even when the set state already showed one.
            switch (manState) {
                case 0:
                    break;
                case 700:
                    break;
                case 800:
                    break;
                default:
                    ToastUtil.showBottomToast(getActivity(), "未知情况");
                    break;
            }

            PayModuleLog.logInfo("SetPayPassWord",
                    "PreferenceConsts.PAY_PWD_SWITCH:" + SharedPrefsUtil.getInt(getActivity(), "pay_pwd_switch"));
            // Unregisters after handling, so each registration delivers at most one result to the
            // callback.
            unregisterReceiver();
            if (null != getCallback()) {
                getCallback().onPayResult(65312, null, 1);
            }
        }
    }

    private PayCallback getCallback() {
        return callback;
    }

    private Activity getActivity() {
        return activity;
    }
}
