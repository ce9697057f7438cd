/*
 * Opens the login module's other screens through Matrix.invokeActivity, the way the game opens SDK
 * screens, and drives each ContainerActivity by finding its views and clicking buttons by label.
 * The test server, through LoginEndpoints, holds the accounts, invite codes, activations and
 * received SMS, while results collects each string a screen hands back to its caller. Most tests
 * first log player1 in on screen 257 and clear results, so later assertions only see the screen
 * under test.
 */
package com.qihoo.gamecenter.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.util.HeartbeatManager;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.SmsBindPhoneTask;
import com.qihoo.gamecenter.sdk.login.plugin.database.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.json.JsonObject;
import standin.LoginEndpoints;
import standin.ServerTest;

/** The login module's other screens, opened through Matrix as the game opens SDK screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ServerTest {
	private LoginEndpoints accounts;
	private AppActivity game;
	private final List<String> results = new ArrayList<>();

	@Before
	public void startGame() {
		// Each test gets a fresh account set holding player1, and a game started with Lua id 7
		// with the privacy dialog already accepted.
		accounts = new LoginEndpoints(server);
		accounts.addAccount("player1", "secret1");
		game = LoginTest.startGame(7);
	}

	@After
	public void stopHeartbeat() {
		// Stopping the heartbeat after each test keeps it from running into the next one.
		HeartbeatManager.stopHeartbeat();
	}

	private ContainerActivity open(int functionCode, Intent intent) {
		intent.putExtra("function_code", functionCode);
		// Matrix records a started-activity intent on the game.
		Matrix.invokeActivity(game, intent, results::add);
		// That intent is built into a ContainerActivity and taken through setup, so the screen's
		// views exist when this returns.
		return Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/**
	 * Collects, depth first, every view in the tree under v that is an instance of type, including
	 * v itself, into the given list, and returns that list.
	 */
	static <T extends View> List<T> find(View v, Class<T> type, List<T> into) {
		if (type.isInstance(v)) {
			into.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), type, into);
			}
		}
		return into;
	}

	/**
	 * Matches the label text exactly. A missing button fails the test with an AssertionError
	 * rather than returning null.
	 */
	private static Button button(ContainerActivity screen, String text) {
		for (Button b : find(screen.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
			if (b.getText().toString().equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Logs player1 in through the login screen (257), as the game does first. */
	private void login() throws Exception {
		ContainerActivity screen = open(257, new Intent());
		LoginTest.submit(screen, "player1", "secret1");
		waitFor(screen::isFinishing);
		// This drops the login's own result, so that results.get(0) later holds the next screen's
		// answer.
		results.clear();
	}

	private String enterActivationCode(String code) throws Exception {
		ContainerActivity screen = open(270, new Intent());
		// The input field may not exist right after setup, so the test waits until some EditText
		// is present.
		waitFor(() -> !find(screen.getWindow().getDecorView(), EditText.class, new ArrayList<>()).isEmpty());
		find(screen.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0).setText(code);
		button(screen, "提交").performClick();
		// Either the screen answers, or it stays open and toasts the invalid-code message. In the
		// second case, pressing the close button is what produces the answer that is returned.
		waitFor(() -> !results.isEmpty() || LoginTest.lastToast().equals("激活码无效"));
		if (results.isEmpty()) {
			button(screen, "关闭").performClick();
			assertTrue(screen.isFinishing());
		}
		return results.get(0);
	}

	@Test
	public void knownActivationCodeActivatesTheUser() throws Exception {
		login();
		// The server accepts BETA-1 only after it is added to inviteCodes.
		accounts.inviteCodes.add("BETA-1");
		assertEquals("{\"activated\" : true}", enterActivationCode("BETA-1"));
	}

	@Test
	public void unknownActivationCodeDoesNot() throws Exception {
		login();
		assertEquals("{\"activated\" : false}", enterActivationCode("NOPE"));
		// No activation is recorded on the server for the unknown code.
		assertTrue(accounts.activated.isEmpty());
	}

	@Test
	public void logoutOnTheAccountScreenRemovesTheStoredToken() throws Exception {
		login();
		UserTokenDbHelper db = UserTokenDbHelper.getInstance(game);
		// After login the token database holds player1's stored value beginning with Q=. Logging
		// out on screen 259 removes it asynchronously, and the back press then reports an empty
		// account list.
		assertTrue(db.getQtByAccount("player1").startsWith("Q="));
		ContainerActivity screen = open(259, new Intent());
		button(screen, "退出").performClick();
		waitFor(() -> db.getQtByAccount("player1") == null);
		screen.onBackPressed();
		assertEquals("{\"errno\":0,\"accounts\":[]}", results.get(0));
	}

	@Test
	public void registerScreenCreatesTheAccount() throws Exception {
		// Screen 260 works without a prior login. The server stores the given password, and the
		// result carries errno 0 and the new user name.
		ContainerActivity screen = open(260, new Intent());
		LoginTest.submit(screen, "newcomer", "pw123");
		waitFor(screen::isFinishing);
		JsonObject res = new JsonObject(results.get(0));
		assertEquals(0, res.optInt("errno", -1));
		assertEquals("newcomer", res.getJSONObject("user").optString("username"));
		assertEquals("pw123", accounts.accounts.get("newcomer").password);
	}

	@Test
	public void webLayerAndExitScreenAnswerOnBack() throws Exception {
		Intent web = new Intent();
		web.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "协议");
		web.putExtra("WEBVIEW_LAYER_EXTRA_URL", server.url() + "/icon/page");
		// Screen 263 loads a page from the test server and answers when back is pressed.
		open(263, web).onBackPressed();
		Intent exit = new Intent();
		exit.putExtra("login_name", "player1");
		// Screen 269 is given a login name and echoes it back in its answer on back.
		open(269, exit).onBackPressed();
		// The web layer answered first, so its result is at index 0 and the exit screen's result
		// is at index 1.
		assertEquals(0, new JsonObject(results.get(0)).optInt("errno", -1));
		assertEquals("{\"errno\":0,\"login_name\":\"player1\"}", results.get(1));
	}

	@Test
	public void profileScreenShowsTheAccountInfo() throws Exception {
		login();
		ContainerActivity screen = open(271, new Intent());
		// The account info arrives asynchronously, so the test waits until some TextView begins
		// with player1 before backing out.
		waitFor(() -> accountShown(screen));
		screen.onBackPressed();
		assertEquals("player1", new JsonObject(results.get(0)).getJSONObject("user").optString("nickname"));
	}

	private static boolean accountShown(ContainerActivity screen) {
		for (android.widget.TextView t : find(screen.getWindow().getDecorView(), android.widget.TextView.class, new ArrayList<>())) {
			if (t.getText().toString().startsWith("player1")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void smsPhoneBindPollsUntilTheServerHasTheSms() throws Exception {
		List<Map<String, String>> bound = new ArrayList<>();
		// start2 sends a binding SMS through SmsManager. The test hands that text to the server,
		// and the task reports isBindSuccess yes once the server has it.
		new SmsBindPhoneTask().start2(game, new Intent(), bound::add);
		waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		accounts.receiveSms(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		waitFor(() -> !bound.isEmpty());
		assertEquals("yes", new JsonObject(bound.get(0).get("result")).optString("isBindSuccess"));
	}
}
