package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.HeartbeatManager;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.social.init.SocialInitializer;

import app.json.JsonObject;

/**
 * The one activity every SDK screen runs in. The request's function_code picks the module; the
 * module installs its control, which gets this activity's lifecycle, and answers through
 * execCallback.
 */
public class ContainerActivity extends Activity implements ActivityHost, ActivityControlHost {
    private BaseActivityControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int functionCode = getFunctionCode(getIntent());
        if (functionCode == 0) {
            // Not a request (a relaunch that made a new instance): nothing to show.
            finish();
            return;
        }
        IDispatcher dispatcher = Matrix.getDispatcher(functionCode);
        if (dispatcher == null) {
            execCallback(Matrix.noModuleResult(functionCode));
            finish();
            return;
        }
        dispatcher.startOutSDK(this, functionCode, getIntent());
        if (control != null) {
            control.onCreateControl(savedInstanceState);
        }
    }

    /** The int extra function_code, else the one inside the JSON extra params. */
    private static int getFunctionCode(Intent intent) {
        int functionCode = intent.getIntExtra("function_code", 0);
        if (functionCode == 0) {
            JsonObject inner = innerParams(intent);
            functionCode = inner == null ? 0 : inner.optInt("function_code", 0);
        }
        return functionCode;
    }

    /** The object "params" inside the JSON extra params (a float-menu item's request), or null when absent or unreadable. */
    public static JsonObject innerParams(Intent intent) {
        String params = intent.getStringExtra("params");
        try {
            return params == null ? null : new JsonObject(params).optJSONObject("params");
        } catch (Exception e) {
            return null;
        }
    }

    public void setActivityControl(ActivityHost control) {
        this.control = (BaseActivityControl) control;
    }

    /** Hands the result to the request's callback, the first time only. */
    @Override
    public void execCallback(String result) {
        long callbackId = getIntent().getLongExtra("callback_id", 0);
        IDispatcherCallback callback = CallbackRegistry.getCallback(callbackId);
        if (callback == null) {
            return;
        }
        CallbackRegistry.removeCallback(callbackId);
        int functionCode = getFunctionCode(getIntent());
        if (functionCode == 257 || functionCode == 258) {
            result = SocialInitializer.initFromLoginResult(this, result, getIntent());
        }
        if (functionCode == 1025 || functionCode == 1035 || functionCode == 1036) {
            HeartbeatManager.uploadPayHeartbeat(this);
        }
        callback.onFinished(result);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (control != null) {
            control.onNewIntentControl(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (control != null) {
            control.onResumeControl();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (control != null) {
            control.onPauseControl();
        }
    }

    @Override
    protected void onDestroy() {
        if (control != null) {
            control.onDestroyControl();
        }
        if (isFinishing()) {
            // A module that closed without answering (no network, no login, ...) still answers once.
            execCallback("{\"errno\":1,\"error_code\":1,\"error_msg\":\"closed without a result\"}");
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (control != null) {
            control.onActivityResultControl(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (control != null) {
            control.onBackPressedControl();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (control != null) {
            control.onWindowFocusChangedControl(hasFocus);
        }
    }
}
