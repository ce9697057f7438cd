/*
 * Builds a small APK in memory and, if asked, puts an APK signing block carrying a JSON entry of
 * channel and extras in front of its central directory. The application's sourceDir is then
 * pointed at that file and AppActivity is started. WalleHelper and DeviceInfo must both report the
 * same channel and extras from the block. Without the block, the channel is empty and each extra
 * falls back to the given default.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalleHelperTest {

	@Test
	public void channelAndExtrasComeFromTheApkSigningBlock() throws Exception {
		startWithApk(true);
		assertEquals("huawei", WalleHelper.getWalleChannel());
		assertEquals("a-9", WalleHelper.getExtraInfo("agent", "none"));
		assertEquals("none", WalleHelper.getExtraInfo("channel", "none"));
		assertEquals("huawei", DeviceInfo.getWalleChannel());
		assertEquals("a-9", DeviceInfo.getExtraInfo("agent", "none"));
	}

	@Test
	public void apkWithoutChannelBlockGivesEmptyAndDefault() throws Exception {
		startWithApk(false);
		assertEquals("", WalleHelper.getWalleChannel());
		assertEquals("none", DeviceInfo.getExtraInfo("agent", "none"));
	}

	/** Installs a small APK (a zip), with a signing block holding another entry and the channel entry if asked, then starts the app. */
	private static void startWithApk(boolean withChannel) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("classes.dex"));
			out.write(new byte[] {1, 2, 3});
		}
		byte[] apk = zip.toByteArray();
		if (withChannel) {
			byte[] json = "{\"channel\":\"huawei\",\"agent\":\"a-9\"}".getBytes("UTF-8");
			// Capacity is 64 bytes plus the JSON: an 8-byte leading size, a 20-byte first entry, a
			// 12-byte header before the JSON, and a 24-byte trailer of size and magic. With this
			// 34-byte JSON, that comes to 98.
			ByteBuffer block = ByteBuffer.allocate(8 + 12 + 8 + 12 + json.length + 24).order(ByteOrder.LITTLE_ENDIAN);
			// The size counts everything after the leading size field, so it is capacity − 8 (90
			// here). It is written both at the start and before the magic.
			long size = block.capacity() - 8;
			// Each entry is an 8-byte length followed by that many bytes: a 4-byte id and its
			// value. Here 12 covers the id and the 8 zero bytes.
			block.putLong(size).putLong(12).putInt(0x7109871a).put(new byte[8]); // a signature entry
			// The length 4 + json.length covers this entry's id and the JSON after it.
			block.putLong(4 + json.length).putInt(0x71777777).put(json);
			block.putLong(size).put("APK Sig Block 42".getBytes("US-ASCII"));
			ByteBuffer eocd = ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN);
			// The zip is written without a comment, so its central-directory offset sits 6 bytes
			// before the end.
			int cd = eocd.getInt(apk.length - 6);
			// The block is inserted right before the central directory, so the stored offset moves
			// forward by the block's full size.
			eocd.putInt(apk.length - 6, cd + block.capacity());
			ByteArrayOutputStream signed = new ByteArrayOutputStream();
			// The new file is the bytes before the central directory, then the block, then the
			// central directory with its updated end record.
			signed.write(apk, 0, cd);
			signed.write(block.array());
			signed.write(apk, cd, apk.length - cd);
			apk = signed.toByteArray();
		}
		File file = File.createTempFile("game", ".apk");
		file.deleteOnExit();
		Files.write(file.toPath(), apk);
		// sourceDir is set to the temp file before AppActivity is started, so the channel readers
		// find this APK.
		RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = file.getPath();
		Robolectric.buildActivity(AppActivity.class).setup();
	}
}
