package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

/**
 * Holds the game's callback for messages the SDK sends without a request: 2092 init done,
 * 257 login finished, 258 switch account asked.
 */
public class CPCallBackMgr {
    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String functionParams);
    }

    private static MatrixCallBack matrixCallBack;

    public static synchronized void setMatrixCallBack(MatrixCallBack callBack) {
        matrixCallBack = callBack;
    }

    public static synchronized MatrixCallBack getMatrixCallBack() {
        return matrixCallBack;
    }
}
