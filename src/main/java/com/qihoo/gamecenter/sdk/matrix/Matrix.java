package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.util.HeartbeatManager;
import com.qihoo.gamecenter.sdk.common.util.MessageSdkHelper;
import com.qihoo.gamecenter.sdk.common.util.PrivacyPrefs;
import com.qihoo.gamecenter.sdk.common.view.PrivacyInfo;
import com.qihoo.gamecenter.sdk.common.view.PrivacyNewDialog;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.support.SupportDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry for the game: start-up, and requests routed by their function_code to the
 * module that serves them.
 */
public final class Matrix {
    private static final Map<Integer, IDispatcher> dispatchers = new HashMap<Integer, IDispatcher>();

    // The dispatch table: one line per module, with the function codes it serves (login 257-271
    // and 2052, pay 1025/1030/1035/1036, support's web page 2049, quit 2050, float items
    // 2068/2081/2088).
    static {
        add(new com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher(), 257, 258, 259, 260, 263, 265, 267, 268, 269, 270, 271, 2052);
        add(new com.qihoo.gamecenter.sdk.pay.DispatcherPay(), 1025, 1030, 1035, 1036);
        add(new SupportDispatcher(), 2049, 2050, 2068, 2081, 2088);
    }

    static void add(IDispatcher dispatcher, int... codes) {
        for (int code : codes) {
            dispatchers.put(code, dispatcher);
        }
    }

    private Matrix() {
    }

    /** The module that serves a function code, or null when none is in the build. */
    public static IDispatcher getDispatcher(int functionCode) {
        return dispatchers.get(functionCode);
    }

    /** What a caller gets for a code no module serves, in the forms login, pay and quit read. */
    public static String noModuleResult(int functionCode) {
        return "{\"errno\":1,\"error_code\":1,\"error_msg\":\"no module for function code " + functionCode + "\"}";
    }

    /**
     * Stores the game's callback and starts the SDK (support keeps the game activity once it
     * starts). The first start asks for consent to the terms; once agreed (now or before) the SDK's parts start and 2092 (init
     * done) is reported on the UI thread. Without consent the SDK does not start.
     */
    public static void setActivity(final Activity activity, final CPCallBackMgr.MatrixCallBack callBack, boolean flag) {
        CPCallBackMgr.setMatrixCallBack(callBack);
        if (PrivacyPrefs.isAgreed(activity)) {
            start(activity, callBack);
            return;
        }
        final PrivacyNewDialog dialog = new PrivacyNewDialog(activity, (PrivacyInfo) null);
        dialog.setLeftButton("不同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPrefs.setAgreed(activity, false);
                dialog.dismiss();
            }
        });
        dialog.setRightButton("同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPrefs.setAgreed(activity, true);
                dialog.dismiss();
                start(activity, callBack);
            }
        });
        dialog.show();
    }

    private static void start(final Activity activity, final CPCallBackMgr.MatrixCallBack callBack) {
        DomainHostManager.getInstance(activity).updateConfig();
        MessageSdkHelper.initMessageSdk(activity);
        HeartbeatManager.startHeartbeat(activity);
        com.qihoo.sdk.report.QHStatAgent.init(activity);
        com.qihoo.qpush.report.QHStatAgent.init(activity);
        com.qihoo.qpush.report.QHStatAgent.registerActivity(activity.getApplication());
        com.qihoo.qpush.report.QHStatAgent.survivalFeedback(activity);
        com.qihoo.qpush.report.QHStatAgent.onError(activity);
        com.qihoo.pushsdk.PushSdkWorker.setContext(activity.getApplicationContext());
        SupportDispatcher.onSdkStart(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.execute(activity, 2092, "{}");
                }
            }
        });
    }

    /** Hands a request to its module, which answers through the callback. */
    public static void execute(Context ctx, Intent intent, IDispatcherCallback callback) {
        int functionCode = intent.getIntExtra("function_code", 0);
        IDispatcher dispatcher = getDispatcher(functionCode);
        if (dispatcher == null) {
            if (callback != null) {
                callback.onFinished(noModuleResult(functionCode));
            }
            return;
        }
        dispatcher.execute(ctx, functionCode, intent, callback);
    }

    /** Starts ContainerActivity for the request; its result reaches the callback once. */
    public static void invokeActivity(Context ctx, Intent intent, IDispatcherCallback callback) {
        intent.putExtra("callback_id", CallbackRegistry.register(callback));
        intent.setClass(ctx, ContainerActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public static boolean isOnline() {
        return true;
    }
}
