package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.json.JsonObject;

import com.qihoo.sdk.report.executor.TaskExecutor;
import com.qihoo.sdk.report.network.ReportSender;
import com.qihoo.sdk.report.store.ReportStoreHelper;
import com.qihoo.sdk.report.watchdog.WatcherHandlerManager;
import com.qihoo.stat.QHStatDo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;

import standin.ServerTest;
import standin.StatsEndpoints;

@RunWith(RobolectricTestRunner.class)
public class QHStatAgentTest extends ServerTest {
	private StatsEndpoints stats;

	@Before
	public void fresh() {
		stats = new StatsEndpoints(server);
		QHStatAgent.initialized = false;
		ReportStoreHelper.store = null;
		ReportSender.protocols.clear();
		TaskExecutor.instance = null;
		WatcherHandlerManager.instance = null;
		WatcherHandlerManager.appContext = null;
	}

	@Test
	public void shareEventAndPlanningEventReachTheServer() throws Exception {
		HashMap<String, String> params = new HashMap<>();
		params.put("share_type", "weixin");
		QHStatAgent.onEvent(ctx, "360sdk_social_share_called", params);
		waitFor(() -> stats.records("asdk", "event").size() == 1);
		JsonObject sent = stats.uploads("asdk").get(0);
		assertEquals("360sdk_social_share_called", stats.records("asdk", "event").get(0).getString("key"));
		assertEquals(ctx.getPackageName(), sent.getJSONObject("header").getJSONObject("ext").getString("bid"));

		QHStatDo.event("360sdk_huodong_ok_btn_style2", null);
		waitFor(() -> stats.records("asdk", "event").size() == 2);
	}

	@Test
	public void taskRunningPastItsLimitIsReportedOnce() throws Exception {
		TaskExecutor executor = TaskExecutor.getInstance(ctx);
		executor.execute(() -> {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException ignored) {
			}
		});
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		waitFor(() -> stats.uploads("msdk").size() == 1);
		ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertEquals(1, stats.uploads("msdk").size());
		assertEquals(30000, stats.uploads("msdk").get(0).getLong("maxTime"));
	}
}
