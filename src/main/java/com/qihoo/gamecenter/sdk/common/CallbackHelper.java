package com.qihoo.gamecenter.sdk.common;

/**
 * The callback registry under the name the login module uses.
 */
public class CallbackHelper extends CallbackRegistry {
}
