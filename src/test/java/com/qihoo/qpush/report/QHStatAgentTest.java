/*
 * Tests the qpush statistics agent. startSdk runs the game's start-up by creating AppActivity and
 * accepting the privacy dialog, and the other report test reuses it. The first test sets a
 * realtime control policy and shows an upload failing while the server does not know the app key.
 * It then crashes a thread: the exception becomes a crash-level record, still reaches the earlier
 * default handler, and the held event goes out too. The second test shows page records staying
 * stored until the report timer ticks.
 */
package com.qihoo.qpush.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.json.JsonObject;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.qpush.report.network.NetworkManager;
import com.qihoo.qpush.report.store.ReportStoreProvider;
import com.qihoo.qpush.report.store.StoreFacade;
import com.qihoo.qpush.report.timer.ReportTimer;
import com.qihoo.qpush.report.util.ReportUtil;
import com.qihoo.qpush.report.util.StatReporter;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.util.HeartbeatManager;
import com.qihoo.gamecenter.sdk.common.view.PrivacyNewDialog;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.QihooHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ServerTest;
import standin.StatsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class QHStatAgentTest extends ServerTest {
	private StatsEndpoints stats;

	@Before
	public void fresh() {
		stats = new StatsEndpoints(server);
		// Resets the agent's flags, stores, network context and report timer so each test starts a
		// fresh SDK. The old timer is stopped first so it cannot upload into this test.
		QHStatAgent.initialized = false;
		QHStatAgent.uploadFailed = false;
		StoreFacade.store = null;
		ReportStoreProvider.store = null;
		NetworkManager.context = null;
		if (ReportTimer.instance != null) {
			ReportTimer.instance.stop();
			ReportTimer.instance = null;
		}
	}

	@After
	public void stopHeartbeat() {
		// Stops the heartbeat that the SDK start-up begins, so it does not run on after the test.
		HeartbeatManager.stopHeartbeat();
	}

	/** The SDK's start-up as the game runs it: AppActivity created, the terms agreed to (Matrix.setActivity). */
	public static void startSdk() {
		// Clears the helper and domain singletons so creating AppActivity sets them up again.
		QihooHelper._instance = null;
		DomainHostManager.instance = null;
		// Creating AppActivity shows the privacy dialog, and pressing its right button starts the
		// SDK.
		Robolectric.buildActivity(AppActivity.class).create();
		((PrivacyNewDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
		// Idling the main looper runs the start-up work posted by the button click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void controlFilePolicyUploadsAtOnceAndAFailedUploadIsKeptForTheNextTryAndCrashesAreReported() throws Exception {
		// The default control file sets g.r to 1, which the test expects to read back as report
		// policy 1, the mode that uploads at once.
		stats.setControl("default", new JsonObject("{\"g\":{\"r\":1}}"));
		// Removing the app from the server makes uploads fail until it is registered again.
		server.apps.remove(DeviceUtil.getAppKey(ctx));
		// the handler the process had before (Android's own on a device) still gets the crash
		List<Throwable> passedOn = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Installed before startSdk, so the SDK's reporter wraps this handler and must pass the
		// crash on to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		try {
			startSdk();
			waitFor(() -> ReportUtil.getReportPolicy(ctx) == 1);

			QHStatAgent.onEvent(ctx, "shop_open");
			// Under the realtime policy the event is uploaded at once. With the app unknown the
			// upload fails and nothing reaches the server.
			waitFor(QHStatAgent::isUploadFailed);
			assertTrue(stats.uploads("qpush").isEmpty());

			server.registerApp(DeviceUtil.getAppKey(ctx), DeviceUtil.getAppSecret(ctx));
			// After re-registering, an uncaught exception on a new thread is reported, and the
			// event kept from the failed upload is sent as well.
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			crashing.join();
			waitFor(() -> stats.records("qpush", "exception").size() == 1);
			assertEquals("crash", stats.records("qpush", "exception").get(0).getString("level"));
			assertEquals("boom", passedOn.get(0).getMessage());
			assertEquals("shop_open", stats.records("qpush", "event").get(0).getString("key"));
			// The control file is requested with an m2 query parameter.
			assertTrue(stats.controlRequests.get(0).startsWith("/control/default.html?m2="));
		} finally {
			// Restores the previous handler, unless it is the SDK's reporter, so later tests do
			// not report into this server.
			Thread.setDefaultUncaughtExceptionHandler(before instanceof StatReporter ? null : before);
		}
	}

	@Test
	public void withoutRealtimePolicyEventsWaitForTheTimer() throws Exception {
		startSdk();
		// Waits for the timer's first upload task to finish so it cannot pick up the events below.
		waitFor(() -> ReportTimer.instance != null && ReportTimer.instance.uploadTask != null
				&& ReportTimer.instance.uploadTask.isDone());
		QHStatAgent.onPageStart(ctx, "Lobby");
		QHStatAgent.onPageEnd(ctx, "Lobby");
		// a page ended twice, or another ended without a start, is not posted again
		QHStatAgent.onPageEnd(ctx, "Lobby");
		QHStatAgent.onPageEnd(ctx, "Shop");
		// Waits until the page record is stored. The short sleep then gives any wrongful immediate
		// upload time to appear.
		waitFor(() -> StoreFacade.hasPending(ctx));
		Thread.sleep(200);
		assertTrue(stats.uploads("qpush").isEmpty());

		// A manual tick runs the timer's upload; only one activity record, for Lobby, is sent.
		ReportTimer.instance.tick();
		waitFor(() -> !stats.records("qpush", "activity").isEmpty());
		assertEquals(1, stats.records("qpush", "activity").size());
		assertEquals("Lobby", stats.records("qpush", "activity").get(0).getString("activities"));
	}
}
