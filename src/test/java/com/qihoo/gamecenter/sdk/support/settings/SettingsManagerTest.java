/*
 * Checks that destroying the game's AppActivity shuts the SDK down. After a login and cookies set
 * through CookieStore, the token and qid become null and the first cookie shrinks to at most two
 * characters.
 */
package com.qihoo.gamecenter.sdk.support.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest extends ServerTest {

	@Test
	public void theGameClosingShutsTheSdkDownAndClearsTheLoginAndItsCookies() {
		// The activity is only created, not resumed, so destroy later runs the shutdown path from
		// a created activity.
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).create();
		login("ivy");
		CookieStore.setCookies("q1", "t1");
		// Starts the system-message polling so the shutdown runs with polling active.
		SystemMessageManager.getInstance(ctx).startQuerySysMsg();
		game.destroy();
		assertNull(CookieStore.getToken());
		assertNull(CookieStore.getQid());
		assertFalse(CookieStore.getCookies()[0].length() > 2);
	}
}
