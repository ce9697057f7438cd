package com.qihoo.gamecenter.sdk.pay.callback;

/**
 * PayStatus under the name the WeChat channel uses.
 */
public interface PayResultCode extends PayStatus {
}
