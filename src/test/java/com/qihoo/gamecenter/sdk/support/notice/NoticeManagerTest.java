/*
 * Checks that after a login the notice manager fetches the app's notices from the support
 * endpoints and shows the newest one as a view over the game activity. setUp clears the notice and
 * planning singletons and the shared-preferences store, so getInstance builds fresh objects for
 * this test. A second requestNotice while the view is attached updates its title and content in
 * place, and the close button detaches it.
 */
package com.qihoo.gamecenter.sdk.support.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.social.init.SocialInitializer;
import com.qihoo.gamecenter.sdk.support.SupportDispatcher;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServerTest;
import standin.SupportEndpoints;

@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest extends ServerTest {
	private SupportEndpoints support;

	@Before
	public void setUp() {
		support = new SupportEndpoints(server);
		// Clears cached singletons and the prefs store so getInstance builds them again against
		// this test's activity and server.
		NoticeManager.instance = null;
		PlanningManager.instance = null;
		SharedPrefsUtil.store = null;
	}

	@Test
	public void theNewestNoticeOfTheAppIsShownOverTheGameAndClosedByItsButton() throws Exception {
		login("erin");
		support.addNotice(DeviceUtil.getAppKey(ctx), "old", "older notice");
		// Notices are added oldest first; the later one, Maintenance, is the one expected on
		// screen.
		support.addNotice(DeviceUtil.getAppKey(ctx), "Maintenance", "Servers restart at 2:00");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The notice view is attached to this activity, so it is set before the login starts the
		// request.
		SupportDispatcher.gameActivity = game;

		// An errno of 0 counts as a successful login, which leads to the notice request.
		SocialInitializer.initFromLoginResult(game, "{\"errno\":0,\"data\":{}}", new Intent());
		NoticeManager manager = NoticeManager.getInstance(game);
		waitFor(() -> manager.noticeView.getParent() != null);
		assertEquals("Maintenance", manager.noticeView.titleView.getText().toString());
		assertEquals("Servers restart at 2:00", manager.noticeView.contentView.getText().toString());

		// a second request while the notice is shown updates it in place
		support.addNotice(DeviceUtil.getAppKey(ctx), "Update", "Servers restart at 3:00");
		manager.requestNotice(CookieStore.getUserId());
		waitFor(() -> "Update".equals(manager.noticeView.titleView.getText().toString()));
		// Drains the main looper so any view update still queued after the title change has run
		// before the content is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Servers restart at 3:00", manager.noticeView.contentView.getText().toString());

		manager.noticeView.closeButton.performClick();
		assertNull(manager.noticeView.getParent());
	}
}
