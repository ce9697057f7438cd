/*
 * Holds a fixed JSON login-cancel response; FontSizeUtil.useErrnoFormat chooses its key names
 * once, when CancelResult is first initialized.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizeUtil;

public class LoginResults {

	public static class CancelResult {
		public static final String cancelResponse;

		static {
			if(FontSizeUtil.useErrnoFormat) {
				cancelResponse = "{\"errno\":-1, \"errmsg\":\"登录取消\"}";
			} else {
				cancelResponse = "{\"error_code\":-1, \"error_msg\":\"登录取消\"}";
			}
		}
	}

}
