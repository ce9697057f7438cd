package com.qihoo.gamecenter.sdk.suspend.personal;

import com.qihoo.gamecenter.sdk.suspend.personal.model.PersonalResult;

/**
 * Called once for each request that finishes without being cancelled, from
 * PersonalInterfaceTask.onFinish.
 */
public interface PersonalCallback {
	/**
	 * when get personal info finished, the result doesn't mean success.
	 */
	public void onResult(PersonalResult result);
}
