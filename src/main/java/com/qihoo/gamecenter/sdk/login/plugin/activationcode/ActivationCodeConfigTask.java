/*
 * Fetches the dialog link and type for the activation screen, then builds the activation-code
 * input view. The fetch runs in the background against the beta-info endpoint and fills the public
 * fields `dialogLink` and `dialogType` only when the reply has errno 0. The view is built in
 * `onPostExecute` on the UI thread. It hides the layer's progress, creates the input view, and
 * wires its callbacks back to the layer's submit, recheck, link-opening and result-reporting
 * methods. It then adds the view, centered in a scroll view, to the layer's `resizeLayout`, so the
 * layer's control must already have created that layout.
 */
package com.qihoo.gamecenter.sdk.login.plugin.activationcode;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.http.HttpHelper;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.view.ActivationCodeInputView;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.UrlConfig;

import app.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the beta info (dialog link and type) and then shows the activation code input view.
 */
public class ActivationCodeConfigTask extends AsyncTask<Void, Void, String> {

    /**
     * Supplies the activity, progress view, root layout and actions; the task also writes
     * `layer.inputView` so the callbacks can read the typed code.
     */
    final ActivationCodeLayer layer;
    /**
     * Stay null when the request throws or errno is not 0, and the view is then built with a null
     * type.
     */
    public String dialogLink;
    public String dialogType;

    public ActivationCodeConfigTask(ActivationCodeLayer layer) {
        this.layer = layer;
    }

    @Override
    protected String doInBackground(Void... params) {

        try {

            String url = UrlConfig.BASE_URL + "/user/betainfo?";
            List<LoginModuleUtils.NameValuePair> p = new ArrayList<>();
            String appId = DeviceUtil.getAppKey(layer.activity);
            String nonce = LoginModuleUtils.randomUuid();
            p.add(new LoginModuleUtils.NameValuePair("appid", appId));
            p.add(new LoginModuleUtils.NameValuePair("nonce", nonce));

            // `access_token` and `sdkver` go in a separate list from `appid` and `nonce` when the
            // query string is built.
            List<LoginModuleUtils.NameValuePair> hsParams = new ArrayList<LoginModuleUtils.NameValuePair>();
            String access_token = LoginInfo.getAccessToken();
            hsParams.add(new LoginModuleUtils.NameValuePair("access_token", access_token));
            String sdkver = LoginModuleUtils.getAppId();
            hsParams.add(new LoginModuleUtils.NameValuePair("sdkver", sdkver));

            // The same `randomStr` is passed to both `buildQueryString` and `HttpHelper.request`,
            // so one value must serve both calls.
            String randomStr = LoginModuleUtils.generateShortId();
            url = LoginModuleUtils.buildQueryString(url, p, hsParams, hsParams, randomStr);

            Logger.d(ActivationCodeLayer.TAG, "appid: ", appId);
            Logger.d(ActivationCodeLayer.TAG, "nonce: ", nonce);
            Logger.d(ActivationCodeLayer.TAG, "sdkver: ", sdkver);

            Logger.d(ActivationCodeLayer.TAG, "url: ", url);

            String res = HttpHelper.request(layer.activity, url, randomStr);

            Logger.d(ActivationCodeLayer.TAG, "res: ", res);

            // A malformed reply or a missing `data` or `info` object throws here and lands in the
            // catch, leaving both fields unset.
            JsonObject obj = new JsonObject(res);
            // A missing errno counts as -1, which is treated as failure.
            int errno = obj.optInt("errno", -1);
            if (0 == errno) {
                JsonObject data = obj.getJSONObject("data");
                JsonObject info = data.getJSONObject("info");
                // Missing keys default to "", which later counts as empty, the same as a failed
                // fetch.
                dialogLink = info.optString("dlglink", "");
                dialogType = info.optString("dlgtype", "");
            }
        } catch (Throwable e) {
            // Every failure is only logged, so the input view is still shown afterwards in its
            // default form.
            e.printStackTrace();
            Logger.d(ActivationCodeLayer.TAG, "fetchConfig error: ", e);
        }

        // The return value carries nothing; the outcome travels in the two fields.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        onConfigLoaded(result);
    }

    private void onConfigLoaded(String result) {
        // Hides the progress that `loadConfig` showed before starting this task.
        layer.hideProgress();

        final String dlgType;
        // Both values must be non-empty. For example, link "" with any type gives a null
        // `dlgType`, so link and help clicks do nothing.
        if (TextUtils.isEmpty(dialogLink) || TextUtils.isEmpty(dialogType)) {
            dlgType = null;
        } else {
            dlgType = dialogType;
        }

        layer.inputView = new ActivationCodeInputView(layer.activity, dlgType);

        layer.inputView.setCallback(new ActivationCodeInputView.Callback() {
            @Override
            public void onClose() {
                // Reports "not activated" to the host before closing the activity.
                layer.sendActivationResult(false);
                layer.activity.finish();
            }

            @Override
            public void onSubmit() {
                layer.submitCode(layer.inputView.getInputText());
            }

            @Override
            public void onConfirm() {
                layer.submitCode(layer.inputView.getInputText());
            }

            @Override
            public void onLinkClick() {
                // A null `dlgType` means no usable link was fetched, so the click is ignored.
                if (null != dlgType) {
                    layer.openWebUrl(layer.activity, dialogLink);
                }
            }

            @Override
            public void onHelpClick() {
                if (null != dlgType) {
                    layer.openWebUrl(layer.activity, dialogLink);
                }
            }

            @Override
            public void onRefresh() {
                // Queries the activation state again; if the user is still not activated, this
                // leads back to `loadConfig`.
                layer.checkActivationState();
            }
        });

        ScrollView scrollView = new ScrollView(layer.activity);
        // Wrap-content, centered in the parent, so the input view sits in the middle of the layout
        // and can scroll.
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        scrollView.setLayoutParams(scrollViewParams);

        scrollView.addView(layer.inputView);
        // `resizeLayout` is created in the layer's `onCreateControl`, which runs before any config
        // load.
        layer.resizeLayout.addView(scrollView);
    }
}
