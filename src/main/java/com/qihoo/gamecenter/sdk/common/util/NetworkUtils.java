/*
 * Checks and changes network state. Wi-Fi goes through WifiManager and airplane mode is read from
 * global settings. Connectivity is found by scanning every NetworkInfo. Mobile data is switched
 * through ReflectUtil calls to ConnectivityManager and telephony methods, and setGprsEnabled
 * chains from there to opening a network settings screen when the reflective switch throws.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;

/**
 * 提供网络设置的检查、修改相关接口
 */
public class NetworkUtils {

    /**
     * 将Wifi设置为指定状态
     * @param enable 期望的Wifi状态
     * @return 设置前Wifi是否开启
     */
    public static boolean toggleWifi(Context ctx, boolean enable) {
        // Calls setWifiEnabled only when the current state differs from the wanted one. It returns
        // the state from before the change. For example, with Wi-Fi on and enable false, Wi-Fi is
        // switched off and true is returned.
        boolean currentEnable = isWifiEnabled2(ctx);
        if (currentEnable == !enable) {
            WifiManager wm = (WifiManager) ctx.getSystemService("wifi");
            wm.setWifiEnabled(enable);
        }
        return currentEnable;
    }
	
	/**
	 * 打开或关闭2G/3G网络
	 */
	public static boolean setGprsEnabled(Context ctx, boolean enable) {
		// Returns false when setMobileDataConnection finishes without an exception, including when
		// the state already matched. An Exception is logged, the settings screen opens and true is
		// returned. Any other Throwable opens the settings screen and is rethrown.
		boolean result = false;
		try {
			try {
				setMobileDataConnection(ctx,enable);
				return result;
			}
			catch(Exception e) {
				CommonLog.logDebug("ConnectionTools", "setGPRSEnabled Exception", e.toString());
			}
		}
		catch(Throwable e) {
			NetworkUtils.openNetworkSettings(ctx);
			throw e;
		}
		NetworkUtils.openNetworkSettings(ctx);
		return true;
	}
	
	/**
	 * 检查当前是否是飞行模式
	 */
	public static boolean isAirplaneModeOn(Context ctx) {
		ContentResolver cr = ctx.getContentResolver();
		// Settings.Global needs API 17. A value of "1" means on; an unset value reads as null and
		// so counts as off.
		String mode = Settings.Global.getString(cr,	Settings.Global.AIRPLANE_MODE_ON);
		
		return "1".equals(mode);
	}

    /**
     * 同isNetworkConnected
     */
    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        boolean ret = false;
        try {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            // Returns true as soon as any network is connected or connecting. A missing manager, a
            // null array or any Throwable (such as from a null context) gives false.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info == null) {
                return false;
            }
            for (NetworkInfo ni : info) {
                if (ni.isConnectedOrConnecting()) {
                    ret = true;
                    break;
                }
            }

        } catch (Throwable e) {
        }

        return ret;
    }
	
	/**
	 * 打开系统设置界面
	 */
	public static void openNetworkSettings(Context ctx) {
		// The first match wins. Two model names are checked first, then one manufacturer, and
		// every other device gets the com.android.phone Settings activity.
		String[] networkSettingsArray = new String[2];
		String curDevice = android.os.Build.MODEL;
		String curManufacturer = android.os.Build.MANUFACTURER; 
		if (curDevice.equalsIgnoreCase("ME525") || curDevice.equalsIgnoreCase("MB525")) {
			networkSettingsArray[0] = "com.motorola.blur.datamanager.app";
			networkSettingsArray[1] = "com.motorola.blur.datamanager.app.DataManagerAppPreferenceActivity";
		}
		else if (curManufacturer.equalsIgnoreCase("HTC")) {
			networkSettingsArray[0] = "com.android.settings";
			networkSettingsArray[1] = "com.android.settings.WirelessSettings";
		} else {
			networkSettingsArray[0] = "com.android.phone";
			networkSettingsArray[1] = "com.android.phone.Settings";
		}		
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setClassName(networkSettingsArray[0], networkSettingsArray[1]);
			// With a null context the intent is built but never started. A failing startActivity
			// is caught and logged, not thrown.
			if (ctx != null) {
				ctx.startActivity(intent);
			}
        } catch (Throwable e) {
        	CommonLog.logError("ConnectionTools", e.toString());
        }
	}
	
	public static boolean isGprsEnabled(Context ctx) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		boolean isEnable = false;
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		isEnable = NetworkUtils.isMobileDataEnabled(cm);
	    return isEnable;
	}
	
	/**
	 * 判断2G/3G网络是否开启
	 * @return true : 已开启；false : 已关闭
	 */
	public static boolean checkGprsEnabled(Context ctx) {
		// Turns a reflective failure into false, so callers can't tell "off" from "could not
		// check".
		boolean enableFlag = false;
		try {
			enableFlag = isGprsEnabled(ctx);
		}  catch (Exception e) {
			CommonLog.logDebug("ConnectionTools", "isGPRSEnabled Exception", e.toString());
		} 
		return enableFlag;
	}
	
	public static Object getTelephonyService(Context ctx) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return ReflectUtil.invokeMethod(telephonyManager, "getITelephony", null, null);
	}

	public static boolean isMobileDataEnabled(ConnectivityManager mCM) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException   {
		// A null result from the reflective call counts as disabled. A method missing on the
		// device throws to the caller.
		Boolean bool = (Boolean)ReflectUtil.invokeMethod(mCM, "getMobileDataEnabled", new Class<?>[0], new Object[0]);
		return bool != null && bool.booleanValue();
	}
	
	public static void setMobileDataConnection(Context ctx, boolean enabled) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {	
		ConnectivityManager mCM = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns early when data is already in the wanted state, so no setter is called.
		if (isMobileDataEnabled(mCM) == enabled)
			return;
		// On API levels above FROYO, ConnectivityManager.setMobileDataEnabled is called by
		// reflection. On FROYO and below, the telephony service toggles the "default" APN type and
		// then data connectivity, in that order.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			ReflectUtil.invokeMethod(mCM, "setMobileDataEnabled", new Class<?>[] {boolean.class}, new Object[] {enabled});
			return;
		}

		Object object = getTelephonyService(ctx);
		if (object == null) {
			return;
		}
		if (!enabled) {
			ReflectUtil.invokeMethod(object, "disableApnType", new Class<?>[] {String.class}, new Object[] {"default"});
			ReflectUtil.invokeMethod(object, "disableDataConnectivity", new Class<?>[0], new Object[0]);
		}
		else {
			ReflectUtil.invokeMethod(object, "enableApnType", new Class<?>[] {String.class}, new Object[] {"default"});
			ReflectUtil.invokeMethod(object, "enableDataConnectivity", new Class<?>[0], new Object[0]);
		}
	}

    public static boolean isWifiEnabled2(Context context) {
        // The "wifi" literal is the same service name as Context.WIFI_SERVICE.
        WifiManager wm = (WifiManager) context.getSystemService("wifi");
        return wm.isWifiEnabled();
    }
}
