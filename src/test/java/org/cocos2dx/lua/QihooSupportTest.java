/*
 * Starts AppActivity, presses the privacy dialog's right button, and checks what SDK startup and
 * the Lua-facing calls produce: init-config preferences and login switches, stored certificates,
 * the quit dialog's answers to Lua, and the floating icon's pages. Each test fills
 * SupportEndpoints before startGame, then waits on preferences, views or recorded intents, because
 * that work completes asynchronously. setUp nulls static singletons and flags, and tearDown stops
 * the heartbeat and lets the silent update scheduler finish so its work does not reach the next
 * test.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lanbevan.updatesdk.core.silent.SilentUpdateScheduler;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.domain.HttpsCertManager;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.HeartbeatManager;
import com.qihoo.gamecenter.sdk.common.util.RegisterSettings;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.common.view.PrivacyNewDialog;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.support.utils.SdkUtils;
import com.qihoo.gamecenter.sdk.suspend.check.FloatAppChecker;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.json.JsonArray;
import app.json.JsonObject;
import standin.SdkServer;
import standin.ServerTest;
import standin.SupportEndpoints;

/** The support jobs as the SDK starts them from AppActivity and Lua reaches them through QihooHelper. */
@RunWith(RobolectricTestRunner.class)
public class QihooSupportTest extends ServerTest {
	/**
	 * Holds the server's answers for init config, certificates, exit list, gates and modules.
	 * Tests fill it before startGame.
	 */
	private SupportEndpoints support;

	@Before
	public void setUp() {
		support = new SupportEndpoints(server);
		// The static preference store and other singletons are nulled before each test, so no test
		// starts with another test's objects.
		SharedPrefsUtil.store = null;
		QihooHelper._instance = null;
		DomainHostManager.instance = null;
		FloatAppChecker.instance = null;
		// These flags are reset because the floating-icon test waits for delayPending to become
		// true.
		FloatAppChecker.delayPending = false;
		FloatAppChecker.unionShowing = false;
	}

	@After
	public void tearDown() throws Exception {
		HeartbeatManager.stopHeartbeat();
		SilentUpdateScheduler scheduler = SilentUpdateScheduler.getInstance();
		// A scheduler held on its latch is released, and the test then waits until the scheduler
		// reports idle.
		if (scheduler.latch != null) {
			scheduler.latch.countDown();
		}
		waitFor(scheduler::isIdle);
	}

	/** AppActivity started and the terms agreed to: the SDK starts. */
	private AppActivity startGame() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().start().resume().get();
		QihooHelper.bindCallback(7);
		((PrivacyNewDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
		// Runs the main-looper work posted after the dialog click before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static View find(View v, String text) {
		// Matches a TextView whose text equals the given string exactly and whose own visibility
		// is VISIBLE. Hidden matches are skipped, which lets tests wait until a label is shown.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(android.app.Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	private ContainerActivity container(Intent intent) {
		// setup takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
	}

	@Test
	public void initConfigFromTheServerSetsLoginSwitchesAndPrefs() throws Exception {
		JsonObject config = new JsonObject();
		config.put("register_wechat", true);
		config.put("wechat_appid", "wx-test-1");
		config.put("register_sim_up", false);
		config.put("bbs", "http://forum.example/board");
		config.put("qtWhiteList", new JsonArray().put("a.example"));
		config.put("update_type", 1);
		// The config is stored under the app key read from the context, so this app's init request
		// is the one that receives it.
		support.initConfigs.put(DeviceUtil.getAppKey(ctx), config);
		List<String> updateChecks = Collections.synchronizedList(new ArrayList<String>());
		// Replaces the upgrade endpoint: it records each package asked about and always answers
		// new_version false.
		server.endpoint("/index/upgrade", r -> {
			updateChecks.add(r.params.get("package"));
			return SdkServer.Response.json(new JsonObject().put("new_version", false));
		});
		startGame();
		waitFor(() -> "http://forum.example/board".equals(SharedPrefsUtil.getString(ctx, "bbs_url")));
		// The defaults passed in (0 here, 1 below) are the opposite of the expected values, so a
		// match shows that the server's true and false were stored.
		assertEquals(1, RegisterSettings.getWechatLogin(ctx, 0));
		assertEquals(0, RegisterSettings.getOneKeyLogin(ctx, 1));
		assertEquals("wx-test-1", SdkUtils.getWeixinAppKey(ctx));
		assertEquals("[\"a.example\"]", SharedPrefsUtil.getString(ctx, "qtWhiteList"));
		// update_type 1: the game's silent update asks the update server about this package
		waitFor(() -> updateChecks.contains(ctx.getPackageName()));
	}

	@Test
	public void theCertificateSetFromTheServerIsStoredAtSdkStartAndNotAskedForAgainThatDay() throws Exception {
		support.certificates.put("api", "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----");
		support.certVersion = "7";
		startGame();
		// Waits until cert_api in the https_cert file is non-empty, then compares the whole text.
		waitFor(() -> !SharedPrefsUtil.getStringFromFile(ctx, "cert_api", "", "https_cert").isEmpty());
		assertEquals("-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----",
				SharedPrefsUtil.getStringFromFile(ctx, "cert_api", "", "https_cert"));
		assertEquals("7", HttpsCertManager.getInstance().getVersion(ctx));
		// needUpdate is false right after storing; the test's name ties this to the same day.
		assertFalse(HttpsCertManager.getInstance().needUpdate(ctx));
	}

	@Test
	public void quitDialogAnswersLuaWithExitOrContinueAndOpensCustomerServiceAndForum() throws Exception {
		JsonObject config = new JsonObject();
		config.put("bbs", "http://forum.example/board");
		support.initConfigs.put(DeviceUtil.getAppKey(ctx), config);
		AppActivity game = startGame();
		waitFor(() -> "http://forum.example/board".equals(SharedPrefsUtil.getString(ctx, "bbs_url")));

		QihooHelper.quitQihoo();
		ContainerActivity dialog = container(shadowOf(game).getNextStartedActivity());
		// The exit button finishes the dialog, and the last Lua call must be the quit handler with
		// code 1.
		find(dialog, "退出游戏").performClick();
		assertTrue(dialog.isFinishing());
		List<String> calls = LuaLog.calls(game);
		assertTrue(calls.toString(), calls.get(calls.size() - 1).contains("\"method\":\"handleNativeQihooQuitResult\"")
				&& calls.get(calls.size() - 1).contains("\"code\":1"));

		// an answer without the exit list still gives the customer-service address
		support.exitList = null;
		// dialog is reassigned, so a final copy, shown, is what the lambda captures.
		QihooHelper.quitQihoo();
		dialog = container(shadowOf(game).getNextStartedActivity());
		final ContainerActivity shown = dialog;
		waitFor(() -> find(shown, "客服") != null);
		find(dialog, "客服").performClick();
		Intent service = shadowOf(dialog).getNextStartedActivity();
		// Customer service opens with function_code 2049 and a page_url built from the server URL,
		// /kefu/ and the app id.
		assertEquals(2049, service.getIntExtra("function_code", 0));
		assertEquals(server.url() + "/kefu/" + com.qihoo.gamecenter.sdk.common.SdkConfig.getAppId(ctx), service.getStringExtra("page_url"));
		calls = LuaLog.calls(game);
		// After customer service opens, the last Lua call carries code 0.
		assertTrue(calls.get(calls.size() - 1).contains("\"code\":0"));
		// the customer-service page opens in the web page layer; back closes it
		ContainerActivity page = container(service);
		// The page's WebView is the first child of the content view, and it must have loaded
		// page_url.
		WebView pageView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(service.getStringExtra("page_url"), shadowOf(pageView).getLastLoadedUrl());
		page.onBackPressed();
		assertTrue(page.isFinishing());

		// a browser is installed: the forum opens in it through the login-to-browser link
		ComponentName browser = new ComponentName("com.android.chrome", "com.android.chrome.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(browser, web);
		// an item that is no notice carries no notice list
		support.exitList = new JsonArray().put(new JsonObject().put("type", "gift").put("", "7").put("weight", 1));
		// The exit list here holds only an item of type gift, yet the dialog still shows its
		// customer-service label.
		QihooHelper.quitQihoo();
		dialog = container(shadowOf(game).getNextStartedActivity());
		final ContainerActivity third = dialog;
		waitFor(() -> find(third, "客服") != null);
		find(dialog, "论坛").performClick();
		Intent forum = shadowOf(dialog).getNextStartedActivity();
		// The forum intent names the browser package directly. Its data holds the encoded forum
		// URL and ends with bbsfrom=tuichu.
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		assertEquals("com.android.chrome", forum.getPackage());
		assertTrue(forum.getDataString(), forum.getDataString().contains(Uri.encode("http://forum.example/board")));
		assertTrue(forum.getDataString().endsWith("bbsfrom=tuichu"));
	}

	@Test
	public void floatingIconShowsTheServerMenuAndItsItemsOpenTheirPages() throws Exception {
		login("gina");
		LoginInfo.setUserName("gina");
		// Each gate gets a type, a display name and a target URL under activity.example named
		// after that type.
		for (String[] g : new String[][] {{"float_personal", "福利"}, {"float_wallet", "钱包"}, {"float_activity", "活动"}}) {
			JsonObject gate = new JsonObject();
			gate.put("type", g[0]);
			gate.put("type_cn", g[1]);
			gate.put("target", "http://activity.example/" + g[0]);
			support.gates.add(gate);
		}
		JsonObject module = new JsonObject();
		module.put("key", "bbs");
		module.put("name", "论坛");
		module.put("value", "http://forum.example/board");
		support.modules.add(module);
		AppActivity game = startGame();
		waitFor(() -> FloatAppChecker.delayPending);
		// Once a delayed show is pending, the main looper is advanced three seconds so the show
		// can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		FloatingIconManager icon = FloatingIconManager.forActivity(game);
		waitFor(icon::isShowing);

		icon.onIconClick();
		assertTrue(find(game, "福利") != null && find(game, "钱包") != null);
		find(game, "福利").performClick();
		// This item's page is started through the application, so the intent is read from the
		// Application shadow rather than from the game.
		Intent personal = shadowOf((android.app.Application) ctx).getNextStartedActivity();
		assertEquals(2081, personal.getIntExtra("function_code", 0));
		ContainerActivity centre = container(personal);
		// The logged-in name gina appears once the page has loaded, and only then are its labels
		// pressed.
		waitFor(() -> find(centre, "gina") != null);
		find(centre, "论坛").performClick();
		assertEquals("http://forum.example/board", shadowOf(centre).getNextStartedActivity().getStringExtra("page_url"));

		find(centre, "切换账号").performClick();
		// The label pressed above starts its activity from the game, with function_code 258.
		Intent switchAccount = shadowOf(game).getNextStartedActivity();
		assertEquals(258, switchAccount.getIntExtra("function_code", 0));

		icon.onIconClick();
		find(game, "钱包").performClick();
		Intent wallet = shadowOf((android.app.Application) ctx).getNextStartedActivity();
		// For the wallet item, function_code sits inside the JSON string extra params, under a
		// nested params object.
		assertEquals(1030, new JsonObject(wallet.getStringExtra("params")).optJSONObject("params").optInt("function_code"));

		// the activity item's page opens at the gate's target
		icon.onIconClick();
		// The activity gate's page must load exactly its target URL.
		find(game, "活动").performClick();
		ContainerActivity page = container(shadowOf((android.app.Application) ctx).getNextStartedActivity());
		WebView pageView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://activity.example/float_activity", shadowOf(pageView).getLastLoadedUrl());
	}
}
