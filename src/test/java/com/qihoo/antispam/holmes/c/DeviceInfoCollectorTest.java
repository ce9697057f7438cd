/*
 * Runs two device-info collectors and compares their output with Robolectric's Build values and
 * with a secure setting the test controls. It also checks that a fields config can switch off a
 * single field while the other fields are still collected.
 */
package com.qihoo.antispam.holmes.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import app.json.JsonObject;

import com.qihoo.antispam.holmes.config.CollectorConfig;
import com.qihoo.antispam.holmes.config.HolmesConfig;
import com.qihoo.antispam.utils.Hasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCollectorTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void bothCollectorsDescribeTheDevice() {
		// Set before collecting, so aid can be compared with a known value.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		JsonObject traits = DeviceInfoCollector.collectDeviceInfo(ctx);
		assertEquals(Build.ID, traits.getString("nq17"));
		assertEquals("a1b2c3", traits.getString("aid"));
		assertEquals(Hasher.hash(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
				+ Build.MODEL + Build.PRODUCT), traits.getString("mid"));
		assertTrue(traits.has("nq32"));
		assertTrue(traits.has("nq50"));
		// The level is broadcast only after collection has returned, yet it appears in the same
		// traits object once the main looper runs. So the object keeps being updated after
		// collectDeviceInfo returns.
		ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(42, traits.optInt("level"));

		CollectorConfig config = new CollectorConfig();
		JsonObject other = DeviceInfoCollector2.createAntiheroJsonObject(ctx, config);
		assertTrue(other.getLong("cc") > 0);
		assertEquals(Build.MODEL, other.getJSONObject("dd").getString("model"));
		assertFalse(config.hasDeviceId);
	}

	@Test
	public void aFieldWithoutItsFlagIsSkippedAndTheRestStillCollected() {
		String saved = HolmesConfig.fieldsConfig;
		try {
			// fieldsConfig is JSON whose class_field value is itself a JSON array stored as a
			// string, which is why it is escaped twice. nq17 has no :1 suffix and is skipped,
			// while nq19:1 is collected.
			HolmesConfig.fieldsConfig = "{\"class_field\":\"[{\\\"class\\\":\\\"Build\\\",\\\"fields\\\":[\\\"nq17\\\",\\\"nq19:1\\\"]}]\"}";
			JsonObject traits = DeviceInfoCollector.collectDeviceInfo(ctx);
			assertFalse(traits.has("nq17"));
			assertEquals(Build.PRODUCT, traits.getString("nq19"));
		} finally {
			// Restored in finally, because the field is static and other tests collect with it.
			HolmesConfig.fieldsConfig = saved;
		}
	}
}
