package com.qihoo.gamecenter.push.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.push.handler.entity.PushContentEntity;
import com.qihoo.gamecenter.sdk.common.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationManagerTest extends ServerTest {

	@Test
	public void notificationIsPostedWithTheServerIconAndItsClickOpensTheApp() throws Exception {
		PushContentEntity msg = PushContentEntity.parse("m-1",
				"{\"title\":\"Event\",\"text\":\"Double gold today\",\"icon\":\"https://msg.mobile-games.example/icon/m-1.png\"}");
		PushNotificationManager.instance = null;
		PushNotificationManager.getManager(ctx).showNotification(ctx, msg);

		ShadowNotificationManager nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> nm.size() == 1);
		Notification n = nm.getAllNotifications().get(0);
		assertTrue(FileUtil.isFileExists(msg.getIconPath()));
		assertNotNull(n.contentView);
		assertEquals("360_game_push_" + ctx.getPackageName(), n.getChannelId());

		n.contentIntent.send();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("org.cocos2dx.lua.AppActivity", opened.getComponent().getClassName());
		assertEquals("m-1", opened.getStringExtra("pushid"));
	}
}
