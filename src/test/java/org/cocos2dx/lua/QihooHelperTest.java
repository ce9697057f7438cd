package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.cloudplay.messagesdk.MessageSDK;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.util.HeartbeatManager;
import com.qihoo.gamecenter.sdk.common.util.PrivacyPrefs;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.common.view.PrivacyNewDialog;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.SdkServer;
import standin.ServerTest;

/** The SDK as Lua reaches it through QihooHelper, from AppActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class QihooHelperTest extends ServerTest {
	/**
	 * The expected init result: function 7 called with status true.
	 */
	static final String INIT = "call 7 {\"method\":\"handleNativeSDKInitResult\",\"status\":true}";

	@Before
	public void freshHelper() {
		// These statics outlive a test in the same JVM; without clearing them, a later test would
		// reuse an SDK that is already set up.
		QihooHelper._instance = null;
		DomainHostManager.instance = null;
		MessageSDK.instance = null;
	}

	/**
	 * The activity created last, whose GL thread stopHeartbeat drains.
	 */
	private AppActivity last;

	@After
	public void stopHeartbeat() throws InterruptedException {
		HeartbeatManager.stopHeartbeat();
		// Lua calls this test posted reach the log now, not in the next test's log
		LuaLog.calls(last);
	}

	/** Creates AppActivity; Lua binds its function (id 7) once the engine is up. */
	private ActivityController<AppActivity> create() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
		last = controller.get();
		// Bound after create and before start.
		QihooHelper.bindCallback(7);
		return controller;
	}

	private static void agree() {
		((PrivacyNewDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
		// Runs the work the consent click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sdkInitReachesLuaAndMessagesQueuedWhilePausedArriveOnResumeInOrder() throws Exception {
		ActivityController<AppActivity> controller = create();
		agree();
		assertTrue(QihooHelper.isQihooInitialize());
		// A login result sent while the activity is only created, so nothing reaches Lua yet.
		CPCallBackMgr.getMatrixCallBack().execute(controller.get(), 257, "{\"errno\":0,\"data\":{\"access_token\":\"tok-1\"}}");
		assertEquals(List.of(), LuaLog.calls(controller.get()));

		// On resume the held messages arrive in order: init first, then the login result.
		controller.start().resume();
		List<String> calls = LuaLog.calls(controller.get());
		assertEquals(2, calls.size());
		assertEquals(INIT, calls.get(0));
		assertTrue(calls.get(1), calls.get(1).contains("handleNativeQihooLoginResult"));
	}

	@Test
	public void privacyDialogShowsOnceAndItsChoiceIsKept() throws Exception {
		ActivityController<AppActivity> first = create();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((PrivacyNewDialog) dialog).leftButton.performClick();
		first.start().resume();
		assertFalse(QihooHelper.isQihooInitialize());
		assertEquals(List.of(), LuaLog.calls(first.get()));
		first.pause().stop().destroy();

		// reset clears the latest dialog, so getLatestDialog sees only what the next activity
		// shows.
		ShadowDialog.reset();
		ActivityController<AppActivity> second = create();
		agree();
		assertTrue(PrivacyPrefs.isAgreed(second.get()));
		second.start().resume();
		assertEquals(List.of(INIT), LuaLog.calls(second.get()));
		second.pause().stop().destroy();

		ShadowDialog.reset();
		// Consent is already stored, so this start shows no dialog, and the log holds the INIT
		// from the second start and from this one.
		ActivityController<AppActivity> third = create().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList(INIT, INIT), LuaLog.calls(third.get()));
	}

	@Test
	public void startUpRefreshesTheHostTableStartsTheMessageSdkAndSendsHeartbeatsUntilTheGameCloses() throws Exception {
		// The qid of this login must appear in the heartbeats.
		SdkServer.User u = login("erin");
		ActivityController<AppActivity> game = create().start().resume();
		agree();
		// The message SDK is started with the package name and a placeholder bid.
		assertEquals(ctx.getPackageName() + " placeholder_bid", MessageSDK.instance.packageName + " " + MessageSDK.instance.bid);
		waitFor(() -> !SharedPrefsUtil.getStringFromFile(ctx, "host_cfg", "", "qihoo_hosts_cfg").isEmpty());
		assertEquals("127.0.0.1", DomainHostManager.getInstance(ctx).getHostIp("https://sdk.mobile.example/mobile/heartbeat.json"));

		// Each 3-minute advance of the main looper must bring exactly one more heartbeat.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		waitFor(() -> server.heartbeats.size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		waitFor(() -> server.heartbeats.size() == 2);
		assertEquals(u.qid, server.heartbeats.get(1).get("qid"));
		assertEquals("game", server.heartbeats.get(1).get("type"));

		// closed, then started again in the same process: one heartbeat per 3 minutes
		game.pause().stop().destroy();
		create().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		// After the restart only one more heartbeat may come in 3 minutes, and the quiet wait
		// keeps a late extra one from slipping past the count.
		waitFor(() -> server.heartbeats.size() >= 3 && server.quietFor(500));
		assertEquals(3, server.heartbeats.size());
	}

	@Test
	public void payIntentCarriesTheTokenOfTheLogin() throws Exception {
		AppActivity activity = create().start().resume().get();
		agree();
		CPCallBackMgr.getMatrixCallBack().execute(activity, 257, "{\"errno\":0,\"data\":{\"access_token\":\"tok-1\"}}");
		// The pay intent started next must carry the access token of the login just sent.
		QihooHelper.purchaseWithQihoo("1", "100", "10", "gold", "p1", "http://notify.example/", "erin", "u1", "o1");
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(1036, pay.getIntExtra("function_code", 0));
		assertEquals("tok-1", pay.getStringExtra("access_token"));
	}
}
