/*
 * Touches DomainHostManager's singleton so that its host table gets created; a null context does
 * nothing.
 */
package com.qihoo.gamecenter.sdk.suspend.core.init;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;

/*
 * 浮窗初始化（工作线程）：浮窗接口要用到的域名表
 */
public class SdkInitializer {
	public static void initialize(Context context) {
		if (context == null) {
			return;
		}
		DomainHostManager.getInstance(context);
	}
}
