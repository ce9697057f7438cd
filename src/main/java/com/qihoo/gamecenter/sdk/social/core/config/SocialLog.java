package com.qihoo.gamecenter.sdk.social.core.config;

/**
 * social.config.SocialLog 的另一个名字。
 */
public class SocialLog extends com.qihoo.gamecenter.sdk.social.config.SocialLog {
}
