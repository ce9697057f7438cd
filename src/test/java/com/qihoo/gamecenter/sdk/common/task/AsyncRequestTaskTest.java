/*
 * Runs the user-info and security-info request tasks against the test server and checks both
 * callback styles. ResultCallback receives the raw response text and runs on the main looper,
 * while CancelableCallback receives the parsed error code, message and content object. The
 * callbacks write the test's fields, and the test polls those fields through waitFor.
 */
package com.qihoo.gamecenter.sdk.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.json.JsonObject;
import standin.SdkServer;
import standin.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class AsyncRequestTaskTest extends ServerTest {
	String raw;
	boolean done, onMainThread;
	/**
	 * 99 is a sentinel: waitFor(() -> code != 99) treats any other value as proof that the parsed
	 * callback ran, so code must be set back to 99 before parsedCallback is reused.
	 */
	int code = 99;
	String msg;
	JsonObject content;

	ResultCallback rawCallback = new ResultCallback() {
		@Override
		public void onResult(String result, Context context) {
			raw = result;
			// This is set before done, so once the test sees done it can read onMainThread.
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			done = true;
		}
	};

	CancelableCallback parsedCallback = new CancelableCallback() {
		@Override
		public void onResponse(int errorCode, String errorMessage, JsonObject c) {
			code = errorCode;
			msg = errorMessage;
			content = c;
		}
	};

	@Test
	public void userInfoComesBackOnTheUiThread() throws Exception {
		SdkServer.User u = login("alice");
		new UserInfoTask(ctx).start(rawCallback);
		waitFor(() -> done);
		assertTrue(onMainThread);
		// The raw text is a JSON envelope whose content object holds the user's qid and name.
		JsonObject info = new JsonObject(raw).getJSONObject("content");
		assertEquals(u.qid, info.getString("qid"));
		assertEquals("alice", info.getString("name"));
	}

	@Test
	public void securityInfoIsParsedForTheLoggedInQid() throws Exception {
		SdkServer.User u = login("bob");
		new SecurityInfoTask(ctx).start(parsedCallback, u.qid);
		waitFor(() -> code != 99);
		assertEquals(0, code);
		assertEquals(u.qid, content.getString("qid"));
	}

	@Test
	public void badTokenShowsTheServerErrorAndNoTokenSendsNothing() throws Exception {
		login("carol");
		// An unknown token makes the server refuse the request. The task then shows the server's
		// message as a toast and hands the server's errno, 4010201, to the callback.
		com.qihoo.gamecenter.sdk.common.account.CookieStore.setToken("stale");
		new UserInfoTask(ctx).start(parsedCallback);
		waitFor(() -> code != 99);
		assertEquals(4010201, code);
		assertEquals("invalid access_token", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		com.qihoo.gamecenter.sdk.common.account.CookieStore.setToken(null);
		// With the token cleared, the raw callback is still called, but with null.
		new UserInfoTask(ctx).start(rawCallback);
		waitFor(() -> done);
		assertNull(raw);
		// nothing came back: the parsed callback gets a failure, not success with no content
		code = 99;
		new UserInfoTask(ctx).start(parsedCallback);
		waitFor(() -> code != 99);
		assertEquals(-1, code);
	}
}
