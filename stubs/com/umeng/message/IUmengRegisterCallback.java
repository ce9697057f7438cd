package com.umeng.message;

/**
 * Stand-in for the vendor push SDK's (Umeng) registration callback, which can't be had.
 */
public interface IUmengRegisterCallback {
	void onSuccess(String deviceToken);

	void onFailure(String code, String message);
}
