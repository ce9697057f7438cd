/*
 * Single callback that hands the prepared menu events, the owning package and the float config to
 * the floating window.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.app.PackageBean;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatInfoRequest;

import java.util.List;

/**
 * 菜单项准备好后交给浮窗
 */
public interface FloatIconController {
	void updateMenu(List<FloatingIconCallback.FloatingIconEvent> events, PackageBean pbean,
			FloatInfoRequest.FloatConfigResult config);
}
