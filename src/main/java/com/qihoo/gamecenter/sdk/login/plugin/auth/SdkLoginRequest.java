/*
 * Concrete SDK login request: startLogin reports a start event for the current login step,
 * dispatches the login, and turns the JSON reply into a callback result. A success whose embedded
 * token object holds access_token is posted as errno 0 with data; other successes pass through
 * unchanged; failures go through notifyLoginFail plus a per-step stat event. finish forwards to
 * the agent's onCancel.
 */
package com.qihoo.gamecenter.sdk.login.plugin.auth;

import android.content.Context;
import android.text.TextUtils;

import app.json.JsonException;
import app.json.JsonObject;
import com.qihoo.gamecenter.sdk.common.LoginStatReporter;
import com.qihoo.gamecenter.sdk.common.account.AccountCache;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.login.plugin.callback.ResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

public class SdkLoginRequest extends LoginRequest{
    public SdkLoginRequest(LoginParams params, AuthCallback callback){
        // A startTime of -1 means postResult never adds the minimum display delay.
        super(-1, params, callback);
    }

    /**
     * Steps 2 to 5 each map to their own failure event label and any other step reports nothing;
     * it differs from showLoginErrorToast only in passing false rather than true as the third
     * argument.
     */
    private void showLoginError(LoginParams params, String errorMsg) {
        switch (params.getLoginStep()) {
            case 2:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u7528\u6237\u540d\u5bc6\u7801\u767b\u5f55\u8bf7\u6c42\u5931\u8d25", false, errorMsg, false, false, true);
                break;
            case 3:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u4f7f\u7528Token\u767b\u5f55\u8bf7\u6c42\u5931\u8d25", false, errorMsg, false, false, true);
                break;
            case 4:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u4f7f\u7528QT\u767b\u5f55\u8bf7\u6c42\u5931\u8d25", false, errorMsg, false, false, true);
                break;
            case 5:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u4f7f\u7528\u77ed\u4fe1\u6821\u9a8c\u7801\u767b\u5f55\u8bf7\u6c42\u5931\u8d25", false, errorMsg, false, false, true);
                break;
            default:
                break;
        }
    }

    private void showLoginErrorToast(LoginParams params, String errorMsg) {
        switch (params.getLoginStep()) {
            case 2:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u7528\u6237\u540d\u5bc6\u7801\u767b\u5f55\u8bf7\u6c42\u5931\u8d25", true, errorMsg, false, false, true);
                break;
            case 3:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u4f7f\u7528Token\u767b\u5f55\u8bf7\u6c42\u5931\u8d25", true, errorMsg, false, false, true);
                break;
            case 4:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u4f7f\u7528QT\u767b\u5f55\u8bf7\u6c42\u5931\u8d25", true, errorMsg, false, false, true);
                break;
            case 5:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u4f7f\u7528\u77ed\u4fe1\u6821\u9a8c\u7801\u767b\u5f55\u8bf7\u6c42\u5931\u8d25", true, errorMsg, false, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Same per-step mapping for success events; isFirst is forwarded as the third argument, and
     * the only caller here passes true.
     */
    private void showLoginProgress(LoginParams params, boolean isFirst) {
        switch (params.getLoginStep()) {
            case 2:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u7528\u6237\u540d\u5bc6\u7801\u767b\u5f55\u8bf7\u6c42\u6210\u529f", isFirst, "", false, false, true);
                break;
            case 3:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u4f7f\u7528Token\u767b\u5f55\u8bf7\u6c42\u6210\u529f", isFirst, "", false, false, true);
                break;
            case 4:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u4f7f\u7528QT\u767b\u5f55\u8bf7\u6c42\u6210\u529f", isFirst, "", false, false, true);
                break;
            case 5:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u4f7f\u7528\u77ed\u4fe1\u6821\u9a8c\u7801\u767b\u5f55\u8bf7\u6c42\u6210\u529f", isFirst, "", false, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Start events use the same step mapping; a step outside 2 to 5 sends no start event.
     */
    private void reportLoginStart(LoginParams params) {
        switch (params.getLoginStep()) {
            case 2:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u7528\u6237\u540d\u5bc6\u7801\u767b\u5f55\u8bf7\u6c42\u5f00\u59cb", false, "", false, false, true);
                break;
            case 3:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u4f7f\u7528Token\u767b\u5f55\u8bf7\u6c42\u5f00\u59cb", false, "", false, false, true);
                break;
            case 4:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u4f7f\u7528QT\u767b\u5f55\u8bf7\u6c42\u5f00\u59cb", false, "", false, false, true);
                break;
            case 5:
                LoginStatReporter.report(agent.getContext(), "\u6267\u884c\u4f7f\u7528\u77ed\u4fe1\u6821\u9a8c\u7801\u767b\u5f55\u8bf7\u6c42\u5f00\u59cb", false, "", false, false, true);
                break;
            default:
                break;
        }
    }


    @Override
    public void startLogin(boolean isSilenceLogin, boolean isShowDialog){
        reportLoginStart(params);
        // isShowDialog is forwarded as the last dispatch argument; the reply and error paths below
        // both rely on agent having been bound first.
        LoginDispatcher.dispatchLogin(
                agent.getContext(), agent.getIntent(), params, new ResultCallback() {
                    @Override
                    public void onResult(String resultJson, Context ctx) {
                        super.onResult(resultJson, ctx);
                        // The reply is read through getResult after super.onResult has run, not
                        // from the resultJson parameter.
                        handleLoginResult(ctx, getResult());
                    }
                    @Override
                    public void onError(JsonObject error, Context ctx){
                        // No toast when error_code is 0 or LoginInfo already holds a toast
                        // message. A lookup that throws JsonException is only logged.
                        if(error != null) {
                            try{
                                int code = error.getInt("error_code");
                                if(code != 0 && TextUtils.isEmpty(LoginInfo.getToastMessage())){
                                    String errmsg = error.getString("error_msg");
                                    showErrorToast(ctx, code, errmsg, true);
                                }
                            }catch (JsonException e){
                                Logger.logError("LoginReqToSdk", "show toast error!", e);
                            }
                        }
                    }

                    // Results go out through exactly one of postResult, notifyLogin or
                    // notifyLoginFail on each path except when an exception escapes after a notify
                    // call. errno defaults to -1 when the reply lacks it, so such a reply takes
                    // the failure branch.
                    private void handleLoginResult(Context context, String resultJson){
                        boolean isFailed = false;
                        if (!TextUtils.isEmpty(resultJson)) {
                            Logger.logVerbose("LoginReqToSdk", "LoginReqToSdk login result=" + resultJson);
                            try {
                                JsonObject loginObj = new JsonObject(resultJson);
                                int errno = loginObj.optInt("errno", -1);
                                if(errno == 0){
                                    // The user object may be missing; qid is saved only when
                                    // present, and a throwing getString lands in the JsonException
                                    // catch below.
                                    JsonObject userObj = loginObj.optJSONObject("user");
                                    if(userObj != null && userObj.has("qid")){
                                        LoginInfo.saveQid(context, userObj.getString("qid"));
                                    }
                                    // nickname falls back to username when empty, and the cache is
                                    // written only with non-empty values, so earlier cached names
                                    // survive a reply that lacks them.
                                    String nickname = JsonUtil.getString(userObj, "nickname");
                                    if (TextUtils.isEmpty(nickname)) {
                                        nickname = JsonUtil.getString(userObj, "username");
                                    }

                                    String username = JsonUtil.getString(userObj, "username");
                                    if(!TextUtils.isEmpty(username)) {
                                        AccountCache.setUsername(username);
                                    }

                                    if(!TextUtils.isEmpty(nickname)) {
                                        AccountCache.setNickname(nickname);
                                    }

                                    String accessTokenObj = JsonUtil.getString(userObj, "qoauth_token");
                                    // the token itself is never written to the log
                                    CommonLog.logDebug("LoginReqToSdk", "accessToken =" + (TextUtils.isEmpty(accessTokenObj) ? "" : "***"));
                                    // The progress event is sent before the token string is
                                    // parsed, so it is reported even if the parse fails and the
                                    // raw reply is delivered instead.
                                    if (!TextUtils.isEmpty(accessTokenObj)) {
                                        showLoginProgress(params, true);
                                        CommonLog.logDebug("LoginReqToSdk", "accessTokenObj不是空");
                                        try {
                                            // The token field is itself a JSON string; only when
                                            // it parses and holds access_token is the result
                                            // wrapped and the method left early, otherwise control
                                            // falls through to notifyLogin with the raw reply,
                                            // whose errno is 0.
                                            JsonObject json = new JsonObject(accessTokenObj);
                                            String server_code = json.optString("server_code", "");
                                            if(json.has("access_token")){
                                                JsonObject result = new JsonObject();
                                                result.put("errno", 0);
                                                result.put("data", json);
                                                result.put("server_code", server_code);
                                                CommonLog.logDebug("LoginReqToSdk", "accessTokenObj不是空,通知结果");
                                                postResult(result);
                                                return;
                                            }
                                        } catch (Exception e) {
                                            CommonLog.logError("LoginReqToSdk", "handle s Token Result error!", e);
                                        }
                                    }

                                    notifyLogin(loginObj);
                                }else{
                                    // Only step 4 with a positive errno marks the agent's login
                                    // finished; a missing errno, read as -1, does not.
                                    if(params.getLoginStep() == 4
                                            && errno > 0){
                                        agent.setLoginFinished(true);
                                    }
                                    // A reply with errno is passed unchanged; a reply lacking
                                    // errno gets errno -1 added by notifyLoginFail.
                                    notifyLoginFail(loginObj);
                                    // 5010 and 5011 take the non-toast reporting variant, every
                                    // other errno the toast variant, with the errno as the detail
                                    // text.
                                    if(errno == 5010 || errno == 5011) {
                                        showLoginError(params, "" + errno);
                                    } else {
                                        showLoginErrorToast(params, "" + errno);
                                    }
                                }
                            } catch (JsonException e) {
                                // Only JsonException is caught here, from parsing the reply or
                                // reading qid; the failure then continues below with the generic
                                // result.
                                isFailed = true;
                                Logger.logError("LoginReqToSdk", "handle login res error!", e);
                                showLoginErrorToast(params, "handle login res error!");
                            }
                        }else{
                            // An empty reply also marks the agent's auth finished and reports a
                            // network-style error before failing.
                            isFailed = true;
                            agent.setAuthFinished(true);
                            showLoginErrorToast(params, "network login res error!");
                        }
                        if(isFailed){
                            Logger.logVerbose("LoginReqToSdk", "get qt failed in sdk req");
                            // true gives inner_errno 4005; notifyLoginFail then adds errno -1
                            // since the object has no errno key.
                            JsonObject result = setAuthFinished(true);
                            notifyLoginFail(result);
                        }
                    }
                }, isShowDialog);
    }

    /**
     * Called after every notifyLogin, including skipped deliveries, so agent must be set before
     * any result arrives.
     */
    @Override
    public void finish() {
        agent.onCancel();
    }
}
