package com.qihoo.gamecenter.sdk.common;

/**
 * The container activity as seen by a module: it takes the module's control and hands the
 * module's result to the caller's callback.
 */
public interface ActivityControlHost {
    void setActivityControl(ActivityHost control);

    void execCallback(String result);
}
