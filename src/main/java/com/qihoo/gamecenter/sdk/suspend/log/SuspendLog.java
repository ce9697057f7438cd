package com.qihoo.gamecenter.sdk.suspend.log;

/*
 * 浮窗模块的Debug输出（同 FloatLogger）
 */
public class SuspendLog extends FloatLogger {
}
