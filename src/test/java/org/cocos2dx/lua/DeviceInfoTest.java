package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.kys.common.zxing.android.CaptureActivity;
import com.kys.common.zxing.camera.CameraManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	@Test
	public void gettersAnswerFromTheDevice() throws Exception {
		// Brand and model are fixed so the joined string is known, and 35 is the SDK level
		// Robolectric runs this test at.
		ShadowBuild.setBrand("acme");
		ShadowBuild.setModel("X1");
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// A sticky battery broadcast with level 45 of scale 50, so getBattery gives 45 * 100 / 50
		// = 90.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));

		assertEquals("com.kys.fish.qihoo", DeviceInfo.getPackageName());
		assertEquals("1.0", DeviceInfo.getPackageVersion());
		assertEquals("acme X1 35", DeviceInfo.getBrand() + " " + DeviceInfo.getModel() + " " + DeviceInfo.getSdkVersion());
		assertEquals("a1b2c3", DeviceInfo.getAndroidId());
		// The expected id is a name-based UUID of the Android id's UTF-8 bytes with the dashes
		// removed.
		String uuid = UUID.nameUUIDFromBytes("a1b2c3".getBytes("UTF-8")).toString().replace("-", "");
		assertEquals(uuid, DeviceInfo.getIMEI());
		// The second call must return the same id as the first.
		assertEquals(uuid, DeviceInfo.getIMEI());
		assertEquals(90, DeviceInfo.getBattery());
		assertEquals(activity.getFilesDir().getAbsolutePath(), DeviceInfo.getSDCardPath()); // no SD card mounted
		// Names come back each followed by a comma, so a match includes the comma.
		assertTrue(DeviceInfo.getAssetPaths("images").contains("clock_font.png,"));
		// With no Wi-Fi info set the status is 2, and once Wi-Fi is connected it becomes 1.
		assertEquals(2, DeviceInfo.getInternetConnectionStatus());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, DeviceInfo.getInternetConnectionStatus());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals(2, DeviceInfo.getInternetConnectionStatus()); // no Wi-Fi hardware
		assertFalse(DeviceInfo.isNotchScreen());
		// A context whose Wi-Fi service is null, to check that getMacAddress answers null instead
		// of throwing.
		DeviceInfo.mContext = new ContextWrapper(activity) {
			@Override
			public Object getSystemService(String name) {
				return Context.WIFI_SERVICE.equals(name) ? null : super.getSystemService(name);
			}
		};
		assertNull(DeviceInfo.getMacAddress()); // no Wi-Fi service
	}

	@Test
	public void clipboardIntentsAndVibration() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		DeviceInfo.copyText("invite-42");
		assertEquals("invite-42", DeviceInfo.getCopyStr());
		DeviceInfo.copyText("invite-43");
		FutureTask<String> paste = new FutureTask<>(DeviceInfo::getCopyStr); // asked from the GL thread
		new Thread(paste).start();
		Thread.sleep(300); // while the UI thread is busy
		// Idling the main looper runs whatever the getter posted there; without it the task on the
		// other thread would never finish.
		while (!paste.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("invite-43", paste.get());

		DeviceInfo.openURL("https://example.test/news");
		assertEquals("https://example.test/news", shadow.getNextStartedActivity().getDataString());
		// The package is not installed yet, so openApplication answers false and starts nothing.
		assertFalse(DeviceInfo.openApplication("com.other.game", "com.other.game.Main"));
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.game";
		shadowOf(activity.getPackageManager()).installPackage(other);
		assertTrue(DeviceInfo.openApplication("com.other.game", "com.other.game.Main"));
		assertEquals("com.other.game.Main", shadow.getNextStartedActivity().getComponent().getClassName());
		// The argument 9 becomes the request code of a for-result start with the app details
		// settings action.
		DeviceInfo.openSetting(9);
		ShadowActivity.IntentForResult setting = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " 9", setting.intent.getAction() + " " + setting.requestCode);
		DeviceInfo.openInstallSetting(10);
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadow.getNextStartedActivity().getAction());

		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		// A plain number is one vibration of that many milliseconds, and a bracketed list is a
		// pattern played once, which is why repeat is -1.
		DeviceInfo.vibrate("300");
		assertEquals(300, vibrator.getMilliseconds());
		DeviceInfo.vibrate("[0,200,100,200]");
		assertArrayEquals(new long[] {0, 200, 100, 200}, vibrator.getPattern());
		assertEquals(-1, vibrator.getRepeat());
	}

	@Test
	public void scannerDecodesTheCameraFrameAndSendsItToLua() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		File frame = new File(activity.getCacheDir(), "frame.pgm");
		Files.write(frame.toPath(), pgm(new QRCodeWriter().encode("table-7", BarcodeFormat.QR_CODE, 120, 120)));
		System.setProperty(CameraManager.FRAME_PROPERTY, frame.getPath());
		try {
			DeviceInfo.scanner(60);
			ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(DeviceInfo.REQUEST_CODE_SCAN, scan.requestCode);
			// CaptureActivity is started with the intent DeviceInfo sent, decodes the frame and
			// finishes with RESULT_OK.
			CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
			// Hands the capture result back to AppActivity, which calls Lua function 60 with the
			// content and then releases it.
			shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		} finally {
			System.clearProperty(CameraManager.FRAME_PROPERTY);
		}
		assertEquals("[call 60 {\"content\":\"table-7\"}, release 60]", LuaLog.calls(activity).toString());
	}

	/** A camera frame of the code: a binary PGM greyscale image, black modules on white. */
	static byte[] pgm(BitMatrix m) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The P5 header gives width, height and a maximum grey of 255, followed by one byte per
		// pixel row by row, so a 120x120 code gives 14400 pixel bytes.
		byte[] header = ("P5\n" + m.getWidth() + " " + m.getHeight() + "\n255\n").getBytes();
		out.write(header, 0, header.length);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				out.write(m.get(x, y) ? 0 : 255);
			}
		}
		return out.toByteArray();
	}
}
