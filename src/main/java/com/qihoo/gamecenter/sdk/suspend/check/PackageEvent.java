package com.qihoo.gamecenter.sdk.suspend.check;

import com.qihoo.gamecenter.sdk.suspend.app.PackageBean;

/*
 * 显示浮窗的消息所带的游戏包（同 PackageBean）
 */
public class PackageEvent extends PackageBean {
}
