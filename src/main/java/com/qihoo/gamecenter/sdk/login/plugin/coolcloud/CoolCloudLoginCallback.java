package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

/**
 * LoginResult 的另一个名字（支付模块用）
 */
public interface CoolCloudLoginCallback extends LoginResult {
}
