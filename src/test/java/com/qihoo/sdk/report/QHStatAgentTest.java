/*
 * Tests the sdk report agent after the shared startSdk start-up. Events from QHStatAgent and
 * QHStatDo reach the asdk endpoint with the package name as bid. A failed upload is sent again on
 * a connectivity broadcast. A TaskExecutor task that overruns its limit is reported once to msdk
 * with maxTime 30000.
 */
package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.json.JsonObject;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.HeartbeatManager;
import com.qihoo.sdk.report.base.NetworkEventReceiver;
import com.qihoo.sdk.report.executor.TaskExecutor;
import com.qihoo.sdk.report.network.ReportSender;
import com.qihoo.sdk.report.store.ReportStoreHelper;
import com.qihoo.sdk.report.watchdog.WatcherHandlerManager;
import com.qihoo.stat.QHStatDo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ServerTest;
import standin.StatsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class QHStatAgentTest extends ServerTest {
	private StatsEndpoints stats;

	@Before
	public void fresh() {
		stats = new StatsEndpoints(server);
		// Resets the agent, the network receiver and its listeners, the store, the sender
		// protocols, the executor and the watcher so each test registers them anew.
		QHStatAgent.initialized = false;
		QHStatAgent.uploadFailed = false;
		NetworkEventReceiver.registered = false;
		NetworkEventReceiver.listeners.clear();
		ReportStoreHelper.store = null;
		ReportSender.protocols.clear();
		TaskExecutor.instance = null;
		WatcherHandlerManager.instance = null;
		WatcherHandlerManager.appContext = null;
	}

	@After
	public void stopHeartbeat() {
		HeartbeatManager.stopHeartbeat();
	}

	@Test
	public void shareEventAndPlanningEventReachTheServer() throws Exception {
		com.qihoo.qpush.report.QHStatAgentTest.startSdk();
		HashMap<String, String> params = new HashMap<>();
		params.put("share_type", "weixin");
		// The event is uploaded in an envelope whose header.ext.bid holds the app's package name.
		QHStatAgent.onEvent(ctx, "360sdk_social_share_called", params);
		waitFor(() -> stats.records("asdk", "event").size() == 1);
		JsonObject sent = stats.uploads("asdk").get(0);
		assertEquals("360sdk_social_share_called", stats.records("asdk", "event").get(0).getString("key"));
		assertEquals(ctx.getPackageName(), sent.getJSONObject("header").getJSONObject("ext").getString("bid"));

		// QHStatDo.event with no parameters reaches the same endpoint as a second event record.
		QHStatDo.event("360sdk_huodong_ok_btn_style2", null);
		waitFor(() -> stats.records("asdk", "event").size() == 2);
	}

	@Test
	public void aFailedUploadIsSentAgainWhenTheNetworkComesBack() throws Exception {
		com.qihoo.qpush.report.QHStatAgentTest.startSdk();
		server.apps.remove(DeviceUtil.getAppKey(ctx));
		QHStatAgent.onEvent(ctx, "360sdk_social_share_result", new HashMap<String, String>());
		waitFor(() -> QHStatAgent.uploadFailed);
		assertEquals(0, stats.uploads("asdk").size());

		server.registerApp(DeviceUtil.getAppKey(ctx), DeviceUtil.getAppSecret(ctx));
		// A connectivity-change broadcast makes the SDK send the failed event again, and this time
		// it is accepted since the app is registered again.
		ctx.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		waitFor(() -> stats.records("asdk", "event").size() == 1);
	}

	@Test
	public void taskRunningPastItsLimitIsReportedOnce() throws Exception {
		com.qihoo.qpush.report.QHStatAgentTest.startSdk();
		TaskExecutor executor = TaskExecutor.getInstance(ctx);
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// The task blocks on release for up to 60 seconds, keeping it running past the limit.
		executor.execute(() -> {
			started.countDown();
			try {
				release.await(60, TimeUnit.SECONDS);
			} catch (InterruptedException ignored) {
			}
		});
		// Confirms the task is running before the clock is moved.
		assertTrue(started.await(30, TimeUnit.SECONDS));
		// Advances the main looper clock 31 seconds, past the 30-second limit that the maxTime of
		// 30000 below reflects.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		// The time-tick broadcast leads to the check of running tasks, and the overrun is
		// uploaded.
		ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		waitFor(() -> stats.uploads("msdk").size() == 1);
		// A second tick while the task still runs must not upload the same overrun again. The
		// sleep gives any such upload time to arrive before the count is checked.
		ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		release.countDown();
		assertEquals(1, stats.uploads("msdk").size());
		assertEquals(30000, stats.uploads("msdk").get(0).getLong("maxTime"));
	}
}
