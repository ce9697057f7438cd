package com.qihoo.gamecenter.sdk.common.config;

/**
 * common.account.CookieStore 的另一个名字。
 */
public class CookieStore extends com.qihoo.gamecenter.sdk.common.account.CookieStore {
}
