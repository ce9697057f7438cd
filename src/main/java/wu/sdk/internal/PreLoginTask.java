/*
 * Stores a context, a timeout and a flag chosen by the caller. When run, it passes all three
 * unchanged to requestNet, so one class serves each flag value the caller needs.
 */
package wu.sdk.internal;

import android.content.Context;

import com.unicom.sdklibrary.WuVerification;

/**
 * 预取号或校验accessCode(flag见WuVerification.requestNet)，在子线程中运行。
 */
public class PreLoginTask implements Runnable {

    private final Context context;
    private final int timeOut;
    private final int flag;

    public PreLoginTask(Context context, int timeOut, int flag) {
        this.context = context;
        this.timeOut = timeOut;
        this.flag = flag;
    }

    @Override
    public void run() {
        WuVerification.requestNet(context, timeOut, flag);
    }
}
