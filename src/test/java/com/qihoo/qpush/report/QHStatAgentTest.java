package com.qihoo.qpush.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.json.JsonObject;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.qpush.report.network.NetworkManager;
import com.qihoo.qpush.report.store.ReportStoreProvider;
import com.qihoo.qpush.report.store.StoreFacade;
import com.qihoo.qpush.report.timer.ReportTimer;
import com.qihoo.qpush.report.util.ReportUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServerTest;
import standin.StatsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class QHStatAgentTest extends ServerTest {
	private StatsEndpoints stats;

	@Before
	public void fresh() {
		stats = new StatsEndpoints(server);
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

	@Test
	public void controlFilePolicyUploadsAtOnceAndAFailedUploadIsKeptForTheNextTry() throws Exception {
		stats.setControl("default", new JsonObject("{\"g\":{\"r\":1}}"));
		server.apps.remove(DeviceUtil.getAppKey(ctx));
		QHStatAgent.init(ctx);
		waitFor(() -> ReportUtil.getReportPolicy(ctx) == 1);

		QHStatAgent.onEvent(ctx, "shop_open");
		waitFor(QHStatAgent::isUploadFailed);
		assertTrue(stats.uploads("qpush").isEmpty());

		server.registerApp(DeviceUtil.getAppKey(ctx), DeviceUtil.getAppSecret(ctx));
		QHStatAgent.onError(ctx, "boom", "crash");
		waitFor(() -> stats.records("qpush", "exception").size() == 1);
		assertEquals("shop_open", stats.records("qpush", "event").get(0).getString("key"));
		assertTrue(stats.controlRequests.get(0).startsWith("/control/default.html?m2="));
	}

	@Test
	public void withoutRealtimePolicyEventsWaitForTheTimer() throws Exception {
		QHStatAgent.init(ctx);
		waitFor(() -> ReportTimer.instance != null && ReportTimer.instance.uploadTask != null
				&& ReportTimer.instance.uploadTask.isDone());
		QHStatAgent.onPageStart(ctx, "Lobby");
		QHStatAgent.onPageEnd(ctx, "Lobby");
		waitFor(() -> StoreFacade.hasPending(ctx));
		Thread.sleep(200);
		assertTrue(stats.uploads("qpush").isEmpty());

		ReportTimer.instance.tick();
		waitFor(() -> stats.records("qpush", "activity").size() == 1);
		assertEquals("Lobby", stats.records("qpush", "activity").get(0).getString("activities"));
	}
}
