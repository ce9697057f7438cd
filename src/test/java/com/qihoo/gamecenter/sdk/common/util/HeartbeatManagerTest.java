package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.SdkServer;
import standin.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatManagerTest extends ServerTest {

	@Test
	public void signedHeartbeatsReachTheServerEveryThreeMinutes() throws Exception {
		SdkServer.User u = login("dave");
		HeartbeatManager.uploadPayHeartbeat(ctx);
		waitFor(() -> server.heartbeats.size() == 1);
		assertEquals("pay", server.heartbeats.get(0).get("type"));
		assertEquals(u.qid, server.heartbeats.get(0).get("qid"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HeartbeatManager.startHeartbeat(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		waitFor(() -> server.heartbeats.size() == 2);
		assertEquals("game", server.heartbeats.get(1).get("type"));
		HeartbeatManager.stopHeartbeat();
	}
}
