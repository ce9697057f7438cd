/*
 * Callback that receives an SMS binding result as a string-to-string map.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import java.util.Map;

public interface SmsBindCallback {
	void onResult(Map<String, String> result);
}
