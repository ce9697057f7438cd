/*
 * Checks how DomainHostManager maps a request URL's host to a fixed IP address, picking the
 * address list by the SIM carrier code. It also checks that a host counts as hijacked until a
 * fresh host configuration is fetched from the test server and written to the qihoo_hosts_cfg
 * preferences file, after which the host gets the configured address and is no longer reported.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class DomainHostManagerTest extends ServerTest {
	DomainHostManager dm;

	@Before
	public void freshManager() {
		// Clearing the static singleton makes getInstance build a new manager from ctx, so host
		// tables and hijack state from an earlier test cannot carry over.
		DomainHostManager.instance = null;
		dm = DomainHostManager.getInstance(ctx);
	}

	@Test
	public void hostIpFollowsTheSimCarrier() {
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
		// With carrier code 46001 the api host resolves to exactly one expected address, even
		// though the URL carries a path and a query string.
		assertEquals("203.0.113.2", dm.getHostIp("https://api.games.example/a?b=c"));
		// passport.example has no list for this carrier: any of its addresses
		assertTrue(Arrays.asList("203.0.113.15", "203.0.113.16", "203.0.113.17").contains(dm.getHostIp("https://passport.example/login")));
		// A host absent from the table gives null, not an address.
		assertNull(dm.getHostIp("https://unknown.example/"));
	}

	@Test
	public void refreshedConfigClearsTheHijackReport() throws Exception {
		String url = "https://pay.mobile-games.example/mobile/order.json";
		// Before any config update the pay host is reported as hijacked, and the check also writes
		// a hijack stat line under the StatReporter log tag.
		assertTrue(dm.checkDnsHijack(url));
		assertTrue(ShadowLog.getLogsForTag("StatReporter").get(0).msg.startsWith("360sdk_common_domain_name_hijack"));
		assertFalse(dm.checkDnsHijack("https://unknown.example/"));

		dm.updateConfig();
		// updateConfig finishes asynchronously, so the test waits until the host_cfg entry in the
		// qihoo_hosts_cfg file is non-empty before checking again.
		waitFor(() -> !SharedPrefsUtil.getStringFromFile(ctx, "host_cfg", "", "qihoo_hosts_cfg").isEmpty());
		assertFalse(dm.checkDnsHijack(url));
		// After the refresh the pay host maps to the loopback address from the server's config.
		assertEquals("127.0.0.1", dm.getHostIp(url));
	}
}
