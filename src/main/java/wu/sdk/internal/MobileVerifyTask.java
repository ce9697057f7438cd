/*
 * Stores the caller's context and timeout. When run, it passes them to requestNet with flag 1003,
 * on whichever thread executes it.
 */
package wu.sdk.internal;

import android.content.Context;

import com.unicom.sdklibrary.WuVerification;

/**
 * 本机号码验证，在子线程中运行。
 */
public class MobileVerifyTask implements Runnable {

    private final Context context;
    private final int timeOut;

    public MobileVerifyTask(Context context, int timeOut) {
        this.context = context;
        this.timeOut = timeOut;
    }

    @Override
    public void run() {
        WuVerification.requestNet(context, timeOut, 1003);
    }
}
