package com.qihoo.gamecenter.sdk.common;

/**
 * Receives the result of one SDK request (login, pay, quit...) as a JSON string.
 */
public interface IDispatcherCallback {
    void onFinished(String data);
}
