/*
 * Callback for a logout attempt, reporting whether it succeeded and for which account.
 */
package com.qihoo.gamecenter.sdk.login.plugin.auth;

public interface LogoutCallback {
	void onLogout(boolean success, String account);
}
