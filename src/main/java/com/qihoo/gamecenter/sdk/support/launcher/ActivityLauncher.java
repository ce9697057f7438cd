package com.qihoo.gamecenter.sdk.support.launcher;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

/**
 * 登录成功后启动其他模块（悬浮窗、公告、活动等）。这些模块还不在构建中，这里只记录日志。
 */
public class ActivityLauncher {
	public void launch(Context context, Intent intent, Object callback) {
		CommonLog.logDebug("ActivityLauncher", "post-login modules: ", intent);
	}
}
