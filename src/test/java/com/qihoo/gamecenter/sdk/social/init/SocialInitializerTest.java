/*
 * Checks that SocialInitializer.initFromLoginResult returns the login JSON unchanged and sends an
 * action_login_finish broadcast whose login_success extra follows errno. It also sets the
 * competition bulletin's login state, and a non-zero errno leaves the bulletin helper disabled.
 */
package com.qihoo.gamecenter.sdk.social.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinHelper;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialInitializerTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the most recent broadcast sent through the application. It throws if none has been
	 * sent, so call it only after initFromLoginResult.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void loginResultIsAnnouncedAndFailureResetsTheBulletin() {
		String ok = "{\"errno\":0,\"data\":{\"access_token\":\"t1\"}}";
		// Starts from a logged-in bulletin state. The singleton is shared by both halves of the
		// test, so the cancel case must be what flips it back to false.
		CompetitionBulletinManager.getInstance().setLoginState(true, "");
		assertEquals(ok, SocialInitializer.initFromLoginResult(app, ok, new Intent()));
		assertEquals("action_login_finish", lastBroadcast().getAction());
		assertTrue(lastBroadcast().getBooleanExtra("login_success", false));
		assertTrue(CompetitionBulletinManager.getInstance().loggedIn);

		String cancel = "{\"errno\":-1,\"errmsg\":\"cancel\"}";
		// errno -1 is a failed login here, and the result is still returned as given. The default
		// of true on the extra read below proves the broadcast carries false.
		assertEquals(cancel, SocialInitializer.initFromLoginResult(app, cancel, new Intent()));
		assertFalse(lastBroadcast().getBooleanExtra("login_success", true));
		assertFalse(CompetitionBulletinManager.getInstance().loggedIn);
		assertFalse(BulletinHelper.getInstance().enabled);
	}
}
