/*
 * When run, calls requestNet with the static WuVerification.context, a fixed timeout of 5000 and
 * flag 1004.
 */
package wu.sdk.internal;

import com.unicom.sdklibrary.WuVerification;

/**
 * 初始化：拉取应用配置，在子线程中运行。
 */
public class InitTask implements Runnable {

    @Override
    public void run() {
        WuVerification.requestNet(WuVerification.context, 5000, 1004);
    }
}
