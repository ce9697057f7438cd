/*
 * Fills a caller-supplied Location with the newest last-known fix from all enabled providers. The
 * Location is left untouched when no provider has a fix or the lookup throws.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/*
 * 用最近一次已知位置填充传入的Location；没有位置时provider保持为空
 */
public class LocationUtil {
	public static void updateLocation(Context context, Location out) {
		if (context == null || out == null) {
			return;
		}
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location last = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// Keeps the fix with the largest getTime, so a newer network fix beats an older
				// GPS fix.
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
			if (last != null) {
				out.set(last);
			}
		} catch (Throwable e) {
			// 没有定位权限
			SdkLog.debug("LocationUtil", "no location: ", e.getMessage());
		}
	}
}
