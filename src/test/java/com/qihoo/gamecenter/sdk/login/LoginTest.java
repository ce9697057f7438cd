/*
 * Runs login and account switching the way Lua asks for them: QihooHelper starts a request, Matrix
 * opens a ContainerActivity, and the login module's view inside it is filled in and submitted.
 * Each result reaches Lua as a call string recorded by LuaLog, made of call 7 followed by JSON
 * with method, errCode and accessTokenOrDesc, which assertLua checks. The test server records
 * issued tokens in server.users, and LoginEndpoints holds the accounts. The static helpers here
 * are also used by LoginScreensTest.
 */
package com.qihoo.gamecenter.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import android.os.Looper;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.util.HeartbeatManager;
import com.qihoo.gamecenter.sdk.common.view.PrivacyNewDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfigHelper;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginModule;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LuaLog;
import org.cocos2dx.lua.QihooHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.LoginEndpoints;
import standin.ServerTest;

/** Login and switch account as Lua asks for them (QihooHelper → Matrix → ContainerActivity → login module). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {
	private LoginEndpoints accounts;
	private AppActivity game;

	@Before
	public void startGame() {
		// Each test starts with player1 as the only account and a freshly started game bound to
		// Lua id 7.
		accounts = new LoginEndpoints(server);
		accounts.addAccount("player1", "secret1");
		game = startGame(7);
	}

	@After
	public void stopHeartbeat() {
		HeartbeatManager.stopHeartbeat();
	}

	/** AppActivity started and resumed, Lua bound to luaId, the privacy dialog agreed to. */
	static AppActivity startGame(int luaId) {
		// Both singletons are cleared, so an instance from an earlier test is not reused by the
		// new activity.
		QihooHelper._instance = null;
		DomainHostManager.instance = null;
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The id passed in must be 7 for assertLua, which expects every call to start with call 7.
		QihooHelper.bindCallback(luaId);
		((PrivacyNewDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
		// Idling the main looper runs the work posted by the agree click before the game is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	/** The container activity the last request started, created and resumed. */
	private ContainerActivity container() {
		// getNextStartedActivity removes the intent it returns, so each call picks up the next
		// screen that was started.
		Intent started = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
	}

	/**
	 * Depth-first search for the first LoginModule in the tree. A null result means no login form
	 * is shown, which tests use to tell a silent login apart from the login screen.
	 */
	static LoginModule loginView(View v) {
		if (v instanceof LoginModule) {
			return (LoginModule) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				LoginModule found = loginView(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void submit(Activity screen, String account, String password) {
		// If the login view is missing this throws NullPointerException, so only call submit once
		// the form is on screen.
		LoginModule view = loginView(screen.getWindow().getDecorView());
		view.accountInput.setText(account);
		view.passwordInput.setText(password);
		view.loginButton.performClick();
	}

	private String lastLuaCall() throws Exception {
		List<String> calls = LuaLog.calls(game);
		// Returns the newest recorded Lua call. It fails with an index error if no call was made.
		return calls.get(calls.size() - 1);
	}

	static String lastToast() {
		// Returns an empty string when no toast has been shown, so callers can compare with equals
		// without a null check.
		return ShadowToast.getLatestToast() == null ? ""
				: ((android.widget.TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	static void assertLua(String call, String method, int errCode, String token) throws Exception {
		assertTrue(call, call.startsWith("call 7 "));
		// substring(7) drops the seven-character call 7 prefix, leaving the JSON.
		app.json.JsonObject json = new app.json.JsonObject(call.substring(7));
		assertEquals(method, json.optString("method"));
		// A missing errCode reads as 99, so an absent code fails the check.
		assertEquals(errCode, json.optInt("errCode", 99));
		assertEquals(token, json.optString("accessTokenOrDesc"));
	}

	private String login(String account, String password) throws Exception {
		QihooHelper.loginWithQihoo();
		ContainerActivity screen = container();
		submit(screen, account, password);
		// The test waits for the screen to finish before reading the last Lua call.
		waitFor(screen::isFinishing);
		return lastLuaCall();
	}

	@Test
	public void loginReachesLuaWithTheIssuedToken() throws Exception {
		String call = login("player1", "secret1");
		// One login issues one token, so the only key is player1's token.
		String token = server.users.keySet().iterator().next();
		assertLua(call, "handleNativeQihooLoginResult", 0, token);
	}

	@Test
	public void wrongPasswordGivesLuaTheServersErrno() throws Exception {
		String call = login("player1", "wrong");
		assertTrue(call, call.contains("\"errCode\":1003"));
		// A refused password issues no token.
		assertTrue(server.users.isEmpty());
	}

	@Test
	public void emptyPasswordIsRefusedOnTheScreen() throws Exception {
		QihooHelper.loginWithQihoo();
		ContainerActivity screen = container();
		submit(screen, "player1", "");
		// The empty password is refused on the screen with a toast, and the screen stays open.
		// Backing out then gives Lua errCode -1.
		assertEquals("请输入密码", lastToast());
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertTrue(lastLuaCall().contains("\"errCode\":-1"));
	}

	@Test
	public void storedQtLogsInAgainWithoutTheScreen() throws Exception {
		login("player1", "secret1");
		LoginConfigHelper.setLoginSuccessTips(game, "欢迎 /*user*/");
		QihooHelper.loginWithQihoo();
		ContainerActivity screen = container();
		// With a stored credential the container shows no login form and logs in by itself, which
		// issues a second token.
		assertNull(loginView(screen.getWindow().getDecorView()));
		waitFor(screen::isFinishing);
		assertEquals(2, server.users.size());
		assertTrue(lastLuaCall().contains("\"errCode\":0"));
		assertEquals("欢迎 player1", lastToast());
	}

	@Test
	public void rejectedStoredQtFallsBackToTheScreen() throws Exception {
		login("player1", "secret1");
		// Changing the account's t value on the server makes the stored credential fail. The
		// container then shows the form with a re-login toast and stays open until the form is
		// submitted.
		accounts.accounts.get("player1").t = "revoked";
		QihooHelper.loginWithQihoo();
		ContainerActivity screen = container();
		waitFor(() -> loginView(screen.getWindow().getDecorView()) != null);
		assertEquals("登录已失效，请重新登录", lastToast());
		assertFalse(screen.isFinishing());
		submit(screen, "player1", "secret1");
		waitFor(screen::isFinishing);
		assertTrue(lastLuaCall().contains("\"errCode\":0"));
	}

	@Test
	public void loginCodes265And267LogInAs257Does() throws Exception {
		List<String> results = new java.util.ArrayList<>();
		for (int code : new int[] {265, 267}) {
			// Codes 265 and 267 go straight through Matrix.execute, and their results come back
			// through the callback rather than as Lua calls.
			Matrix.execute(game, new Intent().putExtra("function_code", code), results::add);
			ContainerActivity screen = container();
			submit(screen, "player1", "secret1");
			waitFor(screen::isFinishing);
		}
		// Results may arrive after the screens finish, so the test waits for both of them.
		waitFor(() -> results.size() == 2);
		for (String result : results) {
			assertTrue(result, result.contains("\"access_token\""));
		}
	}

	@Test
	public void switchAccountReachesLuaWithTheNewAccountsToken() throws Exception {
		accounts.addAccount("player2", "secret2");
		login("player1", "secret1");
		QihooHelper.switchQihooAccount();
		ContainerActivity screen = container();
		submit(screen, "player2", "secret2");
		waitFor(screen::isFinishing);
		String token = null;
		// Both players hold tokens, so the test searches for the one issued to player2.
		for (java.util.Map.Entry<String, standin.SdkServer.User> u : server.users.entrySet()) {
			if (u.getValue().name.equals("player2")) {
				token = u.getKey();
			}
		}
		assertLua(lastLuaCall(), "handleNativeQihooSwitchAccount", 0, token);
	}
}
