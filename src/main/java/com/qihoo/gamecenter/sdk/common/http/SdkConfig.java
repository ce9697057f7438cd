package com.qihoo.gamecenter.sdk.common.http;

/**
 * common.net.SdkConfig 的另一个名字。
 */
public class SdkConfig extends com.qihoo.gamecenter.sdk.common.net.SdkConfig {
}
