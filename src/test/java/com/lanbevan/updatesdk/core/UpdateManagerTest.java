/*
 * Drives the update flow end to end under Robolectric. Each test publishes releases on the test
 * server and triggers an update check. It then steps through the prompt activity, the download and
 * the install intent, and checks both what the server served and what the installer receives.
 * startApp resets the SDK singletons and installs a known 300,000-byte APK as the package source,
 * which gives diff updates a fixed base. endSilentRun ends the background work a check leaves
 * behind. Started activities and started services are popped from Robolectric's queues, so the
 * helpers must read them in the order the app starts them.
 */
package com.lanbevan.updatesdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;

import com.lanbevan.diffupdate.InstallSwitch;
import com.lanbevan.diffupdate.UpdateRecord;
import com.lanbevan.updatesdk.core.silent.SilentUpdateScheduler;
import com.lanbevan.utils.ApkUtils;
import com.lanbevan.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.HeartbeatManager;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.common.view.PrivacyNewDialog;
import com.qihoo.gamecenter.sdk.support.update.GameUpdater;
import com.qihoo.gamecenter.sdk.suspend.check.FloatAppChecker;
import com.qihoo.updatesdk.lib.UpdateTipDialogActivity;

import game.support.common.update.Updater;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.QihooHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.json.JsonObject;
import standin.ServerTest;
import standin.SupportEndpoints;
import standin.UpdateServerEndpoints;

/**
 * The update module as the SDK start drives it (init config update_type, GameUpdater.checkUpdate),
 * against the update server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest extends ServerTest {
	/**
	 * Version code for the next release. Callers increment it after use, and nextApk seeds its
	 * changed bytes with it, so each release has different content.
	 */
	private static int nextVersion = 2;

	private UpdateServerEndpoints updates;
	private AppActivity activity;
	private String pkg;
	private byte[] installed;

	@Before
	public void startApp() throws Exception {
		// Clearing these singletons keeps one test's preferences, helper state and host state out
		// of the next test.
		SharedPrefsUtil.store = null;
		QihooHelper._instance = null;
		DomainHostManager.instance = null;
		FloatAppChecker.instance = null;
		updates = new UpdateServerEndpoints(server);
		// setup() takes the activity through create, start and resume, so onCreate's helper and
		// SDK initialisation has run before any test step.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		pkg = activity.getPackageName();
		installed = bytes(300_000, 1);
		File apk = new File(ctx.getFilesDir(), "base.apk");
		Files.write(apk.toPath(), installed);
		// The package's sourceDir now points at base.apk, so the SDK treats these bytes as the
		// installed APK, which patches are merged with.
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.sourceDir = apk.getPath();
		ApkUtils.clearCache(pkg);
	}

	@After
	public void endSilentRun() throws Exception {
		HeartbeatManager.stopHeartbeat();
		SilentUpdateScheduler scheduler = SilentUpdateScheduler.getInstance();
		// A silent run may be waiting on the latch. Counting it down lets the run finish, so
		// isIdle can become true and the wait can end.
		if (scheduler.latch != null) {
			scheduler.latch.countDown();
		}
		waitFor(scheduler::isIdle);
	}

	private Application app() {
		return (Application) ctx;
	}

	/** What GameInitParser does for an init config with update_type 1. */
	private void checkUpdate() {
		GameUpdater.getInstance().checkUpdate(activity, false);
	}

	private static byte[] bytes(int size, long seed) {
		byte[] b = new byte[size];
		// The same seed gives the same bytes on every run, so the APKs and patches are
		// reproducible.
		new Random(seed).nextBytes(b);
		return b;
	}

	/** A new version of the installed APK: mostly the same bytes, as a real update is. */
	private byte[] nextApk() {
		byte[] b = installed.clone();
		// Replaces 20,000 of the 300,000 bytes starting at offset 100,000, which leaves 280,000
		// bytes unchanged. That keeps a patch small, as the diff test checks.
		System.arraycopy(bytes(20_000, nextVersion), 0, b, 100_000, 20_000);
		return b;
	}

	private Intent awaitPrompt() throws Exception {
		Intent[] prompt = new Intent[1];
		// The one-element array lets the lambda hand back the intent it popped from the queue.
		waitFor(() -> (prompt[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(UpdateTipDialogActivity.class.getName(), prompt[0].getComponent().getClassName());
		return prompt[0];
	}

	private Intent awaitInstall() throws Exception {
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
		// Action and type are joined so that one assertion reports both.
		assertEquals(Intent.ACTION_VIEW + " " + Updater.APK_TYPE, install[0].getAction() + " " + install[0].getType());
		return install[0];
	}

	/** The APK the installer is handed: the file ApkProvider serves for the intent's URI. */
	private byte[] read(Intent install) throws Exception {
		// Column 0 is read as a file name inside Updater.cacheDir, and column 1 as that file's
		// size, which must match the file on disk.
		try (Cursor c = ctx.getContentResolver().query(install.getData(), null, null, null, null)) {
			assertTrue(c.moveToFirst());
			byte[] apk = Files.readAllBytes(new File(Updater.cacheDir(ctx), c.getString(0)).toPath());
			assertEquals(apk.length, c.getLong(1));
			return apk;
		}
	}

	private UpdateTipDialogActivity confirm(Intent prompt) {
		UpdateTipDialogActivity dialog = Robolectric.buildActivity(UpdateTipDialogActivity.class, prompt).setup().get();
		// Confirm must close the prompt activity, and the download then runs in the background.
		dialog.confirm.performClick();
		assertTrue(dialog.isFinishing());
		return dialog;
	}

	private List<String> log() {
		List<String> lines = new ArrayList<String>();
		// Collects the messages logged under the update SDK's tag, in logging order. The waits
		// below poll this list.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[360UPDATE_SDK 5.0.15_gs]")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void updateAskedByTheInitConfigAtSdkStartIsPromptedDownloadedWithProgressVerifiedAndInstalled() throws Exception {
		byte[] newer = nextApk();
		// The fifth argument is the release's update type, here 2. No version-1 release exists, so
		// there is nothing to patch from.
		UpdateServerEndpoints.Release r = updates.addRelease(pkg, nextVersion++, "2.0", newer, 2, "Bigger fish");
		new SupportEndpoints(server).initConfigs.put(DeviceUtil.getAppKey(ctx), new JsonObject().put("update_type", 2));
		// the terms agreed to: the SDK starts and applies the init config from the server
		((PrivacyNewDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();

		Intent prompt = awaitPrompt();
		UpdateTipDialogActivity dialog = Robolectric.buildActivity(UpdateTipDialogActivity.class, prompt).setup().get();
		assertEquals("Bigger fish", dialog.info.updateText);
		assertEquals(r.versionCode, dialog.info.versionCode);
		dialog.confirm.performClick();

		// The installer must receive exactly the new bytes, and the server must have served one
		// full APK and nothing else.
		assertArrayEquals(newer, read(awaitInstall()));
		assertEquals("[" + UpdateServerEndpoints.apkPath(r) + "]", updates.served.toString());
		// The download is also kept in the cache folder, under a name built from the package and
		// the version code.
		assertTrue(new File(ctx.getCacheDir(), "360Download/" + pkg + r.versionCode + ".apk").isFile());
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Download complete", shadowOf(n).getContentText());
	}

	@Test
	public void laterClosesThePromptWithoutDownloading() throws Exception {
		updates.addRelease(pkg, nextVersion++, "2.0", nextApk(), 2, "");
		checkUpdate();
		UpdateTipDialogActivity dialog = Robolectric.buildActivity(UpdateTipDialogActivity.class, awaitPrompt()).setup().get();
		dialog.cancel.performClick();
		assertTrue(dialog.isFinishing());
		assertTrue(updates.served.isEmpty());
	}

	@Test
	public void downloadWithAWrongMd5IsReportedAndNotInstalled() throws Exception {
		UpdateServerEndpoints.Release r = updates.addRelease(pkg, nextVersion++, "2.0", nextApk(), 2, "");
		checkUpdate();
		Intent prompt = awaitPrompt();
		// The replacement has the same length but different bytes, so only the checksum check can
		// catch it. It is swapped in after the prompt, so the release info still carries the
		// checksum of the real APK.
		updates.files.put(UpdateServerEndpoints.apkPath(r), bytes(r.apk.length, 99));
		confirm(prompt);

		// Waits for that error code to appear in the log, then expects no install intent to have
		// been started.
		waitFor(() -> log().contains("error 10013"));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void diffUpdateMergesThePatchWithTheInstalledApk() throws Exception {
		// A release holding the installed bytes lets the server offer a patch from it to the new
		// version.
		updates.addRelease(pkg, 1, "1.0", installed, 2, "");
		byte[] newer = nextApk();
		updates.addRelease(pkg, nextVersion++, "2.0", newer, 2, "");
		checkUpdate();
		confirm(awaitPrompt());

		assertArrayEquals(newer, read(awaitInstall()));
		assertEquals(1, updates.served.size());
		assertTrue(updates.served.get(0).endsWith(".patch"));
		// The patch is smaller than half of the new 300,000-byte APK, because only 20,000 bytes
		// changed.
		assertTrue(updates.files.get(updates.served.get(0)).length < newer.length / 2);
	}

	@Test
	public void badPatchFallsBackToTheFullDownload() throws Exception {
		updates.addRelease(pkg, 1, "1.0", installed, 2, "");
		byte[] newer = nextApk();
		UpdateServerEndpoints.Release r = updates.addRelease(pkg, nextVersion++, "2.0", newer, 2, "");
		checkUpdate();
		Intent prompt = awaitPrompt();
		// Each patch is overwritten with random bytes of the same length, after the check has
		// already listed it.
		for (String path : updates.files.keySet()) {
			if (path.endsWith(".patch")) {
				updates.files.put(path, bytes(updates.files.get(path).length, 7));
			}
		}
		confirm(prompt);

		assertArrayEquals(newer, read(awaitInstall()));
		// Two downloads are expected: the broken patch first, then the full APK that the fallback
		// fetches.
		assertEquals(2, updates.served.size());
		assertEquals(UpdateServerEndpoints.apkPath(r), updates.served.get(1));
	}

	@Test
	public void noNewerVersionGivesNoPromptAndCleansTheDownloadCache() throws Exception {
		updates.addRelease(pkg, 1, "1.0", installed, 2, "");
		// A leftover file in the download folder, which the check must delete even though no
		// update is offered.
		File stale = new File(ctx.getCacheDir(), "360Download/old.apk");
		stale.getParentFile().mkdirs();
		Files.write(stale.toPath(), new byte[] {1});
		checkUpdate();

		waitFor(() -> !stale.exists());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void typeOnePromptsAtMostOnceIn12Hours() throws Exception {
		updates.addRelease(pkg, nextVersion++, "2.0", nextApk(), 1, "");
		checkUpdate();
		awaitPrompt();
		// Ends the first check's silent run so that the second check starts from idle.
		endSilentRun();

		checkUpdate();
		// Both checks parse update type 1, but once the main looper has drained, the second check
		// must not have started a prompt.
		waitFor(() -> log().stream().filter("PARSE: updateType=1"::equals).count() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void keepAlivePollPingsTheStoreOnItsScheduleInOneChain() throws Exception {
		updates.liveCount = 4;
		checkUpdate();
		// the three attempts of a silent run at 0, 10 and 20 s each apply the config
		waitFor(() -> log().stream().filter("REQUEST: suc"::equals).count() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> log().stream().filter("REQUEST: suc"::equals).count() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> log().stream().filter("REQUEST: suc"::equals).count() == 3);
		shadowOf(Looper.getMainLooper()).idle();
		// Each call removes one started service, so this loop drains the services started so far
		// and leaves only what the 6-hour schedule starts.
		while (shadowOf(app()).getNextStartedService() != null) {
		}

		// After six hours exactly one ping has been started, and another six hours later there is
		// one more, which shows a single chain rather than one per attempt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(6));
		Intent ping = shadowOf(app()).getNextStartedService();
		assertEquals("com.qihoo.appstore.ACTION_DAEMON_CORE_SERVICE 20031", ping.getAction() + " " + ping.getIntExtra("startType", 0));
		assertNull(shadowOf(app()).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(6));
		assertEquals(20031, shadowOf(app()).getNextStartedService().getIntExtra("startType", 0));
	}

	@Test
	public void patchLibrariesOfTheConfigAreDownloadedCheckedAndRecorded() throws Exception {
		byte[] lib = bytes(5000, 3);
		byte[] lib1 = bytes(6000, 4);
		// Publishes two library files, of 5,000 and 6,000 bytes, in the config.
		updates.setLibraries(lib, lib1);
		checkUpdate();

		UpdateRecord record = InstallSwitch.getInstance().record;
		File recordFile = new File(record.recordPath);
		// The record is complete once its file exists and both checksums are filled in. The old
		// file must then hold lib and the new file lib1.
		waitFor(() -> recordFile.isFile() && !TextUtils.isEmpty(record.newSoMd5) && !TextUtils.isEmpty(record.oldSoMd5));
		assertArrayEquals(lib, Files.readAllBytes(new File(record.oldSoFile).toPath()));
		assertArrayEquals(lib1, Files.readAllBytes(new File(record.newSoFile).toPath()));
		assertTrue(FileUtils.readText(recordFile).contains(record.newSoMd5));
	}
}
