package com.qihoo.gamecenter.sdk.pay.paytype;

/**
 * StEncoder under the name the order tasks use.
 */
public class StParamEncoder extends StEncoder {
}
