/*
 * Runs an activation-code gate inside a host activity and reports whether the current user is
 * activated. `run` stores the intent and activity, sets window features, and installs an inner
 * control on the host. When that control is created, it builds a full-screen layout with a hidden
 * progress view and calls `checkActivationState`. That call queries the invite-code endpoint
 * without a code. If the user is activated, it reports true and finishes. If the request fails, it
 * shows a retry/cancel dialog. Otherwise `loadConfig` starts `ActivationCodeConfigTask`, whose
 * input view calls `submitCode` with the typed code. Results reach the host as a small JSON string
 * through `sendActivationResult`; the public fields are shared with the config task.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.LaunchCallbacks;
import com.qihoo.gamecenter.sdk.common.http.HttpHelper;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginSource;
import com.qihoo.gamecenter.sdk.login.plugin.PluginActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.view.ActivationCodeInputView;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.UrlConfig;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogButtonListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;

import app.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ActivationCodeLayer implements LaunchCallbacks.LaunchCallback {

    /**
     * Also used by `ActivationCodeConfigTask` for its log lines.
     */
    static final String TAG = "ActivationCodeLayer";

    /**
     * Set in `run` and cast to `ActivityControlHost` wherever the host is called, so the host
     * activity must implement both host interfaces.
     */
    public Activity activity;
    public Intent intent;

    /**
     * Null until `onCreateControl` runs; `showProgress` and `hideProgress` do nothing while it is
     * null.
     */
    public ManualLoginProgress loginProgress;
    public ResizeRelativeLayout resizeLayout;

    /**
     * Created lazily by `showDialog` and reused for every later dialog.
     */
    public WhiteDialogViewWithShade dialogView = null;

    /**
     * Assigned by `ActivationCodeConfigTask` once the config load ends.
     */
    public ActivationCodeInputView inputView;

    @Override
    public void run(ActivityHost host, Intent intent) {

        // `run` must come before the control's `onCreateControl`, since everything there relies on
        // `activity`.
        this.intent = intent;
        activity = (Activity)host;

        Logger.d(TAG, "保存数据");

        // Defaults to true when the extra is missing.
        final boolean ori = this.intent.getBooleanExtra("screen_orientation", true);
        LoginModuleUtils.setStatusBarVisible(ori, activity);
        // Requested here, before `onCreateControl` calls `setContentView`, which is the order
        // Android requires for window features.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Logger.d(TAG, "设置横竖屏");

        // If the host is not an `ActivityControlHost`, the cast fails, the error is logged, and no
        // control is installed.
        try {
            ((ActivityControlHost)activity).setActivityControl(new ActivationControl((ActivityHost) activity));
        } catch (Exception e) {
            Logger.e(TAG, "set control in run error!", e);
        }

    }

    /**
     * Connects the host activity's lifecycle and back key to this layer.
     */
    private class ActivationControl extends PluginActivityControl {
        public ActivationControl(ActivityHost activity) {
            super(activity);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            // The root layout must exist first, because the progress view, the dialog and the
            // input view are all added to it.
            resizeLayout = new ResizeRelativeLayout(activity);
            resizeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            loginProgress = new ManualLoginProgress(activity, null);
            resizeLayout.addView(loginProgress);
            // Added but hidden, so later `showProgress` calls only need to reveal it.
            loginProgress.hide();

            activity.setContentView(resizeLayout);

            checkActivationState();
        }

        @Override
        public void onDestroyControl() {
            // Reports false on every destroy, whatever was reported before.
            sendActivationResult(false);
            super.onDestroyControl();
        }

        @Override
        public void onBackPressedControl() {
            // Back is ignored while progress shows; a visible dialog handles back itself;
            // otherwise the default handling runs.
            if (null != loginProgress && loginProgress.isShowing()) {
                return;
            }
            if (isDialogShowing()) {
                dialogView.handleBackPressed();
                return;
            }

            super.onBackPressedControl();
        }
    }

    void checkActivationState() {
        showProgress("正在检查激活状态...");

        new AsyncTask<Void, Void, String>() {

            // These fields are written in `doInBackground` and read in `onPostExecute`.
            boolean activated = false;
            // Starts as true and is cleared only when errno is 0. No network, an exception, or a
            // nonzero errno therefore all show the retry dialog.
            boolean requestFailed = true;

            @Override
            protected String doInBackground(Void... params) {

                if (!LoginModuleUtils.isNetworkConnected(activity)) {
                    // Returns with `requestFailed` still true, so the message appears in the
                    // failure dialog.
                    return LoginSource.getMessage(LoginSource.ErrorType.network_not_connected);
                }

                String error = null;

                try {
                    String randomStr = LoginModuleUtils.generateShortId();
                    // A null code adds no `invitecode` parameter, so this call only asks for the
                    // current state.
                    String url = buildInviteUrl(randomStr, null);
                    String res = HttpHelper.request(activity, url, randomStr);
                    Logger.d(TAG, "res: ", res);
                    try {
                        JsonObject obj = new JsonObject(res);
                        int errno = obj.optInt("errno", -1);
                        // Read even on success, but it is used only when `requestFailed` stays
                        // true.
                        error = obj.optString("errmsg", "");
                        if (0 == errno) {
                            JsonObject data = obj.getJSONObject("data");
                            // For example, errno 0 with result 1 marks the user activated and
                            // stores the flag for this user id. With result 0 the request
                            // succeeded but the user is not activated, which leads to
                            // `loadConfig`.
                            int result = data.optInt("result", 0);
                            if (1 == result) {
                                activated = true;
                                ActivationCodeHelper.setUserActivated(activity, LoginInfo.getUserId(), true);
                            }
                            requestFailed = false;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();

                        Logger.e(TAG, "parse server ret error: ", e);
                        // The inner catch covers parsing (including a missing `data`, since
                        // `getJSONObject` throws); the outer catch covers building and sending the
                        // request.
                        error = "解析服务器返回结果异常：" + e.getLocalizedMessage();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Logger.e(TAG, "checkUserActivationState error: ", e);
                    error = "请求发生异常： " + e.getLocalizedMessage();
                }

                return error;
            }

            @Override
            protected void onPostExecute(String error) {
                onQueryResult(error);
            }

            private void onQueryResult(final String error) {
                hideProgress();

                if (requestFailed) {
                    String errorMsg;
                    // An empty error text is replaced with a generic message.
                    if (TextUtils.isEmpty(error)) {
                        errorMsg = "未知错误";
                    } else {
                        errorMsg = error;
                    }

                    // The left button cancels, the right button retries, and closing the dialog
                    // also cancels.
                    showDialog("请求失败：" + errorMsg, "取消", "重试", new DialogButtonListener() {
                        @Override
                        public void onLeftButtonClick() {
                            //cancel
                            sendActivationResult(false);
                            activity.finish();
                        }

                        @Override
                        public void onRightButtonClick() {
                            //retry
                            hideDialog();
                            // Runs the whole check again, showing progress once more.
                            checkActivationState();
                        }

                        @Override
                        public void onClose() {
                            hideDialog();
                            sendActivationResult(false);
                            activity.finish();
                        }
                    });

                    return;
                }

                if (activated) {
                    sendActivationResult(true);
                    activity.finish();
                } else {
                    // Not activated but the request succeeded, so the input view is built next.
                    loadConfig();
                }
            }
        }.execute();
    }

    public void loadConfig() {
        showProgress("正在拉取配置...");
        // The task hides this progress itself once the config arrives or fails.
        new ActivationCodeConfigTask(ActivationCodeLayer.this).execute();
    }

    void submitCode(final String code) {
        // Goes on only when the helper returns true; the helper is given the offline message to
        // show.
        if (!LoginModuleUtils.showToastIfOffline(activity, LoginSource.getMessage(LoginSource.ErrorType.network_not_connected), null)) {
            return;
        }
        // A null or empty code only shows a toast, and no request is sent.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showBottomToast(activity, "请输入激活码");
            return;
        }
        showProgress("处理中...");

        new AsyncTask<Void, Void, String>() {

            boolean activated = false;

            @Override
            protected String doInBackground(Void... params) {

                String error = null;

                try {

                    String randomStr = LoginModuleUtils.generateShortId();
                    String url = buildInviteUrl(randomStr, code);
                    String res = HttpHelper.request(activity, url, randomStr);
                    Logger.d(TAG, "res: ", res);

                    JsonObject obj = new JsonObject(res);
                    int errno = obj.optInt("errno", -1);
                    // Cases: errno 0 and result 1 means activated. Result 0 shows the server's
                    // `errmsg` or a fallback. A missing `data` shows a generic retry message. A
                    // nonzero errno, for example 5 with errmsg "bad", gives "bad(5)".
                    if (0 == errno) {
                        // `optJSONObject` returns null for a missing `data`, which is handled
                        // below rather than thrown.
                        JsonObject data = obj.optJSONObject("data");
                        if (null != data) {
                            int result = data.optInt("result", 0);
                            if (1 == result) {
                                activated = true;
                                ActivationCodeHelper.setUserActivated(activity, LoginInfo.getUserId(), true);
                            } else {
                                error = data.optString("errmsg", "");
                                if (TextUtils.isEmpty(error)) {
                                    error = "激活码验证未通过！";
                                }
                            }
                        } else {
                            error = "请求失败，请稍后再试...";
                        }
                    } else {
                        error = obj.optString("errmsg", "") + "(" + errno + ")";
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Logger.e(TAG, "submit error: ", e);
                    error = "请求发生异常：" + e.getLocalizedMessage() + " 请稍后再试...";
                }

                return error;
            }

            @Override
            protected void onPostExecute(String error) {
                onSubmitResult(error);
            }

            private void onSubmitResult(String error) {
                hideProgress();

                // On success the result is reported, a toast shown and the activity finished. On
                // failure the input view stays up so the user can try again.
                if (activated) {
                    sendActivationResult(true);
                    ToastUtil.showBottomToast(activity, "激活成功");
                    activity.finish();
                } else {
                    if (TextUtils.isEmpty(error)) {
                        error = "验证失败";
                    }
                    ToastUtil.showBottomToast(activity, error);
                }
            }
        }.execute();
    }

    /**
     * Builds the signed invite-code URL for both the state query (null code) and submission; it
     * uses the same parameter split as the config task.
     */
    private String buildInviteUrl(String randomStr, String inviteCode) {
        String url = UrlConfig.BASE_URL + "/user/chkinvitecode?";
        List<LoginModuleUtils.NameValuePair> nameValuePairs = new ArrayList<LoginModuleUtils.NameValuePair>();
        String appId = DeviceUtil.getAppKey(activity);
        // Each call makes a fresh nonce, so every request URL is different.
        String nonce = LoginModuleUtils.randomUuid();
        nameValuePairs.add(new LoginModuleUtils.NameValuePair("appid", appId));
        nameValuePairs.add(new LoginModuleUtils.NameValuePair("nonce", nonce));

        List<LoginModuleUtils.NameValuePair> hsParams = new ArrayList<LoginModuleUtils.NameValuePair>();
        String access_token = LoginInfo.getAccessToken();
        hsParams.add(new LoginModuleUtils.NameValuePair("access_token", access_token));
        String sdkver = LoginModuleUtils.getAppId();
        hsParams.add(new LoginModuleUtils.NameValuePair("sdkver", sdkver));
        // An empty code is treated like null, and no `invitecode` is sent.
        if (!TextUtils.isEmpty(inviteCode)) {
            hsParams.add(new LoginModuleUtils.NameValuePair("invitecode", inviteCode));
            Logger.d(TAG, "invitecode: ", inviteCode);
        }

        // The caller must pass the same `randomStr` on to `HttpHelper.request`.
        url = LoginModuleUtils.buildQueryString(url, nameValuePairs, hsParams, hsParams, randomStr);

        Logger.d(TAG, "appid: ", appId);
        Logger.d(TAG, "nonce: ", nonce);
        Logger.d(TAG, "sdkver: ", sdkver);

        Logger.d(TAG, "url: ", url);

        return url;
    }

    private void showProgress(String msg) {
        if (null != loginProgress) {
            loginProgress.show(msg);
            // Brought to the front so it draws above the input view and the dialog, which may have
            // been added after it.
            loginProgress.bringToFront();
        }
    }

    void hideProgress() {
        if (null != loginProgress) {
            loginProgress.hide();
        }
    }

    private boolean isDialogShowing() {
        return null != dialogView && View.VISIBLE == dialogView.getVisibility();
    }

    private void hideDialog() {
        if (null != dialogView) {
            // Set to GONE rather than removed, so `showDialog` can reuse the view.
            dialogView.setVisibility(View.GONE);
        }
    }

    private void showDialog(String msg, String leftBtnText, String rightBtnText, DialogButtonListener listener) {
        // Created once and added to fill the root layout, so its shade covers everything beneath.
        if (null == dialogView) {
            dialogView = new WhiteDialogViewWithShade(activity);
            resizeLayout.addView(dialogView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        dialogView.getDialogView().setText(msg);
        dialogView.getDialogView().setLeftButtonText(leftBtnText);
        dialogView.getDialogView().setRightButtonText(rightBtnText);
        // Each call replaces the listener, so only the latest dialog's buttons take effect.
        dialogView.getDialogView().setListener(listener);

        dialogView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the URL in the host's container activity, chosen by class name and given fixed
     * function and page-source extras. Any failure is only logged.
     */
    void openWebUrl(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2049);
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("page_url", url);
            intent.putExtra("page_from", "jihuoma");
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            // Starting an activity from a non-Activity context needs `FLAG_ACTIVITY_NEW_TASK`.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d(TAG, "openWebUrl error: ", e);
        }
    }

    void sendActivationResult(boolean activated) {
        // Passes a JSON string with the `activated` flag to the host callback; the host must be an
        // `ActivityControlHost`.
        Logger.d(TAG, "notifyResult: ", activated);
        ((ActivityControlHost)activity).execCallback(activated ? "{\"activated\" : true}" : "{\"activated\" : false}");
    }

}
