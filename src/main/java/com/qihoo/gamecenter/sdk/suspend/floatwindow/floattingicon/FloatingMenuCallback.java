/*
 * Adapts updateMenu into onMenuReady, converting the PackageBean into a PackageEvent so that
 * subclasses always receive that type.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.app.PackageBean;
import com.qihoo.gamecenter.sdk.suspend.check.PackageEvent;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatInfoRequest;

import java.util.List;

/**
 * FloatIconController 的另一个名字：菜单准备好时收到 onMenuReady
 */
public abstract class FloatingMenuCallback implements FloatIconController {

	public abstract void onMenuReady(List items, PackageEvent pe, FloatInfoRequest.FloatConfigResult conf);

	@Override
	public void updateMenu(List<FloatingIconCallback.FloatingIconEvent> events, PackageBean pbean,
			FloatInfoRequest.FloatConfigResult config) {
		PackageEvent pe;
		// An existing PackageEvent is passed through unchanged. Otherwise a new PackageEvent
		// copies the pkgname and timestamp, so later changes to the copy do not reach the
		// original.
		if (pbean instanceof PackageEvent) {
			pe = (PackageEvent) pbean;
		} else {
			pe = new PackageEvent();
			pe.setPackageName(pbean.getPkgname());
			pe.setTimestamp(pbean.timestamp);
		}
		onMenuReady(events, pe, config);
	}
}
