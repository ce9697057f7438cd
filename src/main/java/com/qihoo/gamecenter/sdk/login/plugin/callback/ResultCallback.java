package com.qihoo.gamecenter.sdk.login.plugin.callback;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.task.TaskTermination;

/**
 * 记下任务结果的回调，子类在 super.onResult 之后用 getResult 读
 */
public class ResultCallback extends TaskTermination {
	private String result;

	@Override
	public void onResult(String result, Context context) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	/** Only the toast: what follows a failed login (the account screen, or the result) is the login flow's, so the host stays. */
	public void showErrorToast(Context context, int code, String message, boolean exit) {
		DeviceUtil.showErrorMessage(context, code, message, false);
	}
}
