/*
 * Stores the caller's context and timeout. When run on the caller's thread, it passes them to
 * requestNet with flag 1002.
 */
package wu.sdk.internal;

import android.content.Context;

import com.unicom.sdklibrary.WuVerification;

/**
 * 一键登录，在子线程中运行。
 */
public class LoginTask implements Runnable {

    private final Context context;
    private final int timeOut;

    public LoginTask(Context context, int timeOut) {
        this.context = context;
        this.timeOut = timeOut;
    }

    @Override
    public void run() {
        WuVerification.requestNet(context, timeOut, 1002);
    }
}
