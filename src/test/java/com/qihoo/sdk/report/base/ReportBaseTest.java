/*
 * Unit tests, run under Robolectric's application context, for three pieces of the stats reporting
 * code: byte reads from a buffered random-access file, the protocol list built from a stored
 * version number, and a JSON persister that must keep values stored before it was created.
 */
package com.qihoo.sdk.report.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qihoo.sdk.report.network.ReportProtocol;
import com.qihoo.sdk.report.network.ReportSender;
import com.qihoo.sdk.report.store.JsonPersister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The game-SDK stats tree's building blocks where a slip gave a wrong result. */
@RunWith(RobolectricTestRunner.class)
public class ReportBaseTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void bytesFrom0x80ReadAsUnsignedSoALineWithThemIsNotCutShort() throws Exception {
		File f = new File(ctx.getFilesDir(), "data");
		// 0xFF and 0x80 are negative as Java bytes, so read must return them as 0..255; a negative
		// result would be taken as end of input and cut the line short.
		Files.write(f.toPath(), new byte[] {'a', (byte) 0xFF, (byte) 0x80, 'b', '\n'});
		try (BufferedRandomAccessFile in = new BufferedRandomAccessFile(f.getPath(), "r")) {
			assertEquals('a', in.read());
			assertEquals(0xFF, in.read());
			assertEquals(0x80, in.read());
			// Three single-byte reads leave the pointer at offset 3, just before 'b'.
			assertEquals(3, in.getFilePointer());
		}
	}

	@Test
	public void protocolDigitsGiveOneProtocolEachInOrder() {
		// Version 12 is stored as a long, and each digit in turn, 1 then 2, gives one protocol
		// with that id.
		PreferenceStore.put(ctx, "protocol_version", 12L);
		// protocols is static, so it is cleared before and after to keep other tests from seeing
		// these entries.
		ReportSender.protocols.clear();
		ReportSender.initProtocols(ctx);
		assertEquals(2, ReportSender.protocols.size());
		assertEquals(1, ((ReportProtocol) ReportSender.protocols.get(0)).getId());
		assertEquals(2, ((ReportProtocol) ReportSender.protocols.get(1)).getId());
		ReportSender.protocols.clear();
	}

	@Test
	public void valuesStoredEarlierAreKeptWhenThePersisterWasMadeBeforeTheAppContext() throws Exception {
		Field appContext = ConfigHelper.class.getDeclaredField("appContext");
		appContext.setAccessible(true);
		// appContext is a static field set by reflection, so the first persister stores "kept"
		// with a context present.
		appContext.set(null, ctx);
		new JsonPersister().put("kept", "v");
		appContext.set(null, null);
		// This persister is built while appContext is null, and its later write must not drop
		// "kept", which the last line reads back through a fresh persister.
		JsonPersister early = new JsonPersister();
		appContext.set(null, ctx);
		early.put("new", "w");
		assertEquals("v", new JsonPersister().getString("kept"));
	}
}
