package com.qihoo.gamecenter.sdk.support.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest extends ServerTest {

	@Test
	public void logoutClearsTheLoginAndItsCookies() {
		login("ivy");
		CookieStore.setCookies("q1", "t1");
		SettingsManager.getInstance(ctx).syncLoginStatus(false);
		assertNull(CookieStore.getToken());
		assertNull(CookieStore.getQid());
		assertFalse(CookieStore.getCookies()[0].length() > 2);
	}
}
