/*
 * Runs DomainHostConfigTask against the test server and records what its callback receives: the
 * code, the message, the result and whether it ran on the main thread. Success, a refusal by the
 * server and a stopped server are each checked.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.json.JsonObject;
import standin.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class DomainHostConfigTaskTest extends ServerTest {
	/**
	 * 99 means the callback has not run yet, and runTask waits until the value changes.
	 */
	int code = 99;
	String msg;
	Object result;
	boolean onMainThread;

	private void runTask() throws Exception {
		new DomainHostConfigTask(ctx, new BaseHttpTask.Callback() {
			@Override
			public void doPost(int c, String m, Object r) {
				code = c;
				msg = m;
				result = r;
				onMainThread = Looper.myLooper() == Looper.getMainLooper();
			}
		}).execute();
		waitFor(() -> code != 99);
	}

	@Test
	public void configFromTheServerReachesTheCallbackParsed() throws Exception {
		runTask();
		ConfigResult cfg = (ConfigResult) result;
		assertEquals(0, code);
		assertTrue(onMainThread);
		assertTrue(cfg.isSuccess());
		// The payload is itself JSON text, keyed by host and then by 2, and each entry is a list
		// of addresses.
		JsonObject dns = new JsonObject(cfg.getPayload());
		assertEquals("127.0.0.1", dns.getJSONObject("pay.mobile-games.example").getJSONArray("2").getString(0));
	}

	@Test
	public void serverRefusalAndDeadServerTakeTheErrorPaths() throws Exception {
		// With no apps known, the server refuses, and the refusal comes back as a ConfigResult
		// with errorCode 1.
		server.apps.clear();
		runTask();
		assertEquals(1, ((ConfigResult) result).errorCode);

		// Reset so that the second wait does not return at once.
		code = 99;
		server.stop();
		// Pointing at the stopped server's address makes the request fail on I/O, which gives code
		// -1, no result and the http_io_exception message.
		System.setProperty("sdk.server", server.url());
		runTask();
		assertEquals(-1, code);
		assertNull(result);
		assertEquals(ErrorMessages.getMessage(ErrorMessages.NetError.http_io_exception), msg);
		System.clearProperty("sdk.server");
	}
}
