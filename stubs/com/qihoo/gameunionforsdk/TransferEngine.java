package com.qihoo.gameunionforsdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game-union plugin engine (an outside APK plugin that is not part of this tree).
 * It keeps the host values it is given and the last transfer request; no plugin runs.
 */
public class TransferEngine {
	public static Map hostValues = new HashMap();
	public static String lastUrl;
	public static String lastParams;

	public static void intStance(Map keyValues) {
		hostValues = keyValues == null ? new HashMap() : new HashMap(keyValues);
	}

	public static void dotransferForSdk(Context context, String url, String paramsJson) {
		lastUrl = url;
		lastParams = paramsJson;
		Log.i("TransferEngine", "no plugin engine; transfer to " + url);
	}
}
