package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.pay.PayStateManager;
import com.qihoo.gamecenter.sdk.pay.config.BindCardManager;

/**
 * A new login: the pay state and the bound cards cached for the previous user are dropped, so the
 * next payment queries them for the new user.
 */
public class PayModuleHandler {
	public void handle(Activity container, Object loginData, Object extra) {
		PayStateManager.INSTANCE.reset();
		BindCardManager.clearBindCards();
	}
}
