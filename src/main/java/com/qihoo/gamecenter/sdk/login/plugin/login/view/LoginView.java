package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * 登录界面（modules.LoginModule 实现）
 */
public interface LoginView {
}
