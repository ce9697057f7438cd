/*
 * Tests Downloader against a loopback HttpServer serving a 200,000-byte file. The download reports
 * start, rising progress and finish to the Lua callbacks bound in start, and then install and
 * delete act on the cached APK. The second test stops the server first and expects the error
 * callback instead. Lua calls are read from the log by awaitLua, which polls until the expected
 * releases appear.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import game.support.common.update.Updater;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	private final byte[] apk = new byte[200_000];
	private HttpServer server;
	private String base;
	private AppActivity activity;

	@Before
	public void start() throws Exception {
		// Fills the file with i mod 256, so a truncated or shifted copy fails the byte comparison.
		for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Declares the full length in the response headers and then writes the whole body.
		server.createContext("/game-2.apk", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Binds callback ids 1 to 4 for start, progress, finish and error, which then appear as
		// "call N" and "release N" log lines.
		Downloader.onStart(1);
		Downloader.onProgress(2);
		Downloader.onFinished(3);
		Downloader.onError(4);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void downloadsReportsInstallsAndDeletesTheApk() throws Exception {
		Downloader.download(base + "/game-2.apk", true);
		List<String> calls = awaitLua("release 3", "release 2");
		assertEquals("[call 1 {}, release 1]", calls.subList(0, 2).toString());
		assertEquals("[call 2 {\"value\":100}, call 3 {}, release 3, release 2]", calls.subList(calls.size() - 4, calls.size()).toString());
		int last = -1;
		// The middle entries are progress calls, and the regex keeps only the digit runs. For
		// example, "call 2 {"value":37}" becomes "2 37", so index 1 gives 37, and each value must
		// be larger than the one before.
		for (String call : calls.subList(2, calls.size() - 3)) {
			int value = Integer.parseInt(call.replaceAll("\\D+", " ").trim().split(" ")[1]);
			assertTrue(call, call.startsWith("call 2 ") && value > last);
			last = value;
		}

		shadowOf(Looper.getMainLooper()).idle();
		// An Update dialog was created during the download and is not showing by now.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update", shadowOf(dialog).getTitle().toString());
		assertFalse(dialog.isShowing());

		// install opens the cached APK with a VIEW intent of the APK type, and a query of its
		// content URI must give the name game-2.apk and the size 200000.
		Downloader.install();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + Updater.APK_TYPE, install.getAction() + " " + install.getType());
		File cached = new File(Updater.cacheDir(activity), "game-2.apk");
		assertArrayEquals(apk, Files.readAllBytes(cached.toPath()));
		try (Cursor c = activity.getContentResolver().query(install.getData(), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("game-2.apk " + apk.length, c.getString(0) + " " + c.getLong(1)); // the installer sees that file
		}

		// After delete the file is gone and install starts nothing.
		Downloader.delete();
		assertFalse(cached.exists());
		Downloader.install();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unreachableUrlReportsTheError() throws Exception {
		// Stopping the server first makes the connection refused, which the error message must
		// mention.
		server.stop(0);
		Downloader.download(base + "/game-2.apk", false);
		List<String> calls = awaitLua("release 4", "release 2");
		assertEquals("call 1 {}", calls.get(0));
		assertTrue(calls.toString(), calls.get(2).matches("call 4 \\{\"errorMsg\":\".*refused.*\"\\}"));
		assertEquals("[release 4, release 2]", calls.subList(3, 5).toString());
	}

	private List<String> awaitLua(String... last) throws InterruptedException {
		// 200 tries 50 ms apart give about 10 s before the assertion fails and shows the log so
		// far.
		for (int i = 0; i < 200; i++) {
			List<String> calls = LuaLog.calls(activity);
			if (calls.containsAll(List.of(last))) return calls;
			Thread.sleep(50);
		}
		throw new AssertionError("Lua never got " + List.of(last) + ": " + LuaLog.calls(activity));
	}
}
