/*
 * Login result callback; after cancel, LoginRequest.notifyLogin stops passing results to onResult.
 */
package com.qihoo.gamecenter.sdk.login.plugin.auth;

import app.json.JsonObject;

public abstract class AuthCallback {
    public boolean cancelled = false;

    public void cancel(){
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public abstract void onResult(JsonObject account);
}
