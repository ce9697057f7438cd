/*
 * Holds one Context and Intent and starts login requests against them, remembering the last
 * non-silent request so a later doAuth call can attach a new callback and run that request's
 * second phase. Each request gets an AgentHost adapter whose calls write back into this object's
 * authFinished and loginFinished flags, which reset clears. Logout deletes the stored token rows
 * for an account on a new background thread and then reports through the given callback.
 */
package com.qihoo.gamecenter.sdk.login.plugin.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.login.plugin.database.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

public class AccountAgent {
    public Context context;
    public Intent intent;
    /**
     * Written only through the AgentHost given to each request; requests set these to true on some
     * failure paths, such as an empty reply.
     */
    public boolean authFinished = false;
    public boolean loginFinished = false;

    /**
     * Within this class only reset writes this field, and it sets it to false.
     */
    public boolean cancelled = false;

    /**
     * Null until the first non-silent doLogin, so doAuth before that hands null straight to its
     * callback.
     */
    public LoginRequest lastRequest = null;

    public AccountAgent(Context context, Intent intent){
        this.context = context;
        this.intent = intent;
    }

    private Context getContext() {
        return context;
    }

    private Intent getIntent() {
        return intent;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * lastRequest is kept, so a doAuth after reset still continues the previous request.
     */
    public void reset(){
        authFinished = false;
        loginFinished = false;
        cancelled = false;
    }

    public boolean isAuthFinished(){
        return authFinished;
    }

    private void setAuthFinished(boolean isFinished){
        authFinished = isFinished;
    }

    public boolean isLoginFinished(){
        return loginFinished;
    }

    private void setLoginFinished(boolean isFinished){
        loginFinished = isFinished;
    }

    /**
     * Rebinding the callback first means the stored request's next results reach the new callback,
     * not the one given to doLogin; setLoginFinished(false) then starts the request's dispatched
     * task phase. With no stored request the callback gets null synchronously on the caller's
     * thread.
     */
    public void doAuth(final AuthCallback callback){
        Logger.logVerbose("AccountAgent", "doAuth Entry! last = ", lastRequest);
        if(lastRequest != null){
            lastRequest.setCallback(callback);
            lastRequest.setLoginFinished(false);
        }else{
            callback.onResult(null);
        }
    }

    /**
     * Silent requests still run but are never stored, so they cannot replace the request that
     * doAuth continues; the request is stored before startLogin so a quick doAuth can already find
     * it.
     */
    public void doLogin(final AuthCallback callback, final LoginParams params, boolean silence, boolean isShowDialog){
        LoginRequest req = createRequest(callback, params);
        if(!silence){
            lastRequest = req;
        }
        Log.e("mytest","req.doLogin");
        req.startLogin(silence, isShowDialog);
    }

    private LoginRequest createRequest(final AuthCallback callback, final LoginParams params){
        LoginRequest req = new SdkLoginRequest(params, callback);
        bindRequest(req);
        return req;
    }

    /**
     * The agent must be bound before startLogin, because request code reads getContext and
     * getIntent from it for reporting and dispatch. Requests call onCancel from finish after every
     * result, and this adapter does nothing there.
     */
    private void bindRequest(LoginRequest req){
        req.setAgent(new LoginRequest.AgentHost() {
            @Override
            public Context getContext() {
                return AccountAgent.this.getContext();
            }

            @Override
            public void setAuthFinished(boolean isFinished) {
                AccountAgent.this.setAuthFinished(isFinished);
            }

            @Override
            public void setLoginFinished(boolean isFinished) {
                AccountAgent.this.setLoginFinished(isFinished);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public Intent getIntent() {
                return AccountAgent.this.getIntent();
            }
        });
    }

    /**
     * Any Throwable from the delete is printed and swallowed, and onLogout(false, account) is then
     * always called, on the worker thread rather than the caller's.
     */
    public void runLogout(final LogoutCallback callback, final String account){
        new Thread(){
            @Override
            public void run() {
                try {
                    UserTokenDbHelper.getInstance(getContext()).removeByAccount(account);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                callback.onLogout(false, account);
            }
        }.start();
    }
}
