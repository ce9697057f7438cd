package com.qihoo.gamecenter.sdk.common.user;

/**
 * common.account.CookieStore 的另一个名字。
 */
public class CookieStore extends com.qihoo.gamecenter.sdk.common.account.CookieStore {
}
