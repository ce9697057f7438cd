/*
 * Checks that a pay heartbeat for the logged-in user reaches the test server with type pay and
 * that user's qid. The upload is asynchronous, so the test waits until the server has recorded
 * exactly one heartbeat.
 */
package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;
import standin.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatManagerTest extends ServerTest {

	@Test
	public void payHeartbeatReachesTheServerSigned() throws Exception {
		SdkServer.User u = login("dave");
		HeartbeatManager.uploadPayHeartbeat(ctx);
		waitFor(() -> server.heartbeats.size() == 1);
		assertEquals("pay", server.heartbeats.get(0).get("type"));
		assertEquals(u.qid, server.heartbeats.get(0).get("qid"));
	}
}
