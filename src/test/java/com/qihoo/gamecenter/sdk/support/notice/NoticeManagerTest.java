package com.qihoo.gamecenter.sdk.support.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;
import standin.ServerTest;
import standin.SupportEndpoints;

@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest extends ServerTest {
	private SupportEndpoints support;

	@Before
	public void setUp() {
		support = new SupportEndpoints(server);
		NoticeManager.instance = null;
	}

	@Test
	public void theNewestNoticeOfTheAppIsShownOverTheGameAndClosedByItsButton() throws Exception {
		SdkServer.User u = login("erin");
		support.addNotice(DeviceUtil.getAppKey(ctx), "old", "older notice");
		support.addNotice(DeviceUtil.getAppKey(ctx), "Maintenance", "Servers restart at 2:00");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		NoticeManager manager = NoticeManager.getInstance(game);

		manager.requestNotice(u.qid);
		waitFor(() -> manager.noticeView.getParent() != null);
		assertEquals("Maintenance", manager.noticeView.titleView.getText().toString());
		assertEquals("Servers restart at 2:00", manager.noticeView.contentView.getText().toString());

		manager.noticeView.closeButton.performClick();
		assertNull(manager.noticeView.getParent());
	}
}
