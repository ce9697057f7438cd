package com.qihoo.gamecenter.sdk.support.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qihoo.gamecenter.sdk.common.domain.HttpsCertManager;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServerTest;
import standin.SupportEndpoints;

@RunWith(RobolectricTestRunner.class)
public class HttpsCertUpdaterTest extends ServerTest {

	@Test
	public void theCertificateSetFromTheServerIsStoredAndNotAskedForAgainThatDay() throws Exception {
		SupportEndpoints support = new SupportEndpoints(server);
		support.certificates.put("api", "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----");
		support.certVersion = "7";
		HttpsCertUpdater.updateIfNeeded(ctx);
		waitFor(() -> !SharedPrefsUtil.getStringFromFile(ctx, "cert_api", "", "https_cert").isEmpty());
		assertEquals("-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----",
				SharedPrefsUtil.getStringFromFile(ctx, "cert_api", "", "https_cert"));
		assertEquals("7", HttpsCertManager.getInstance().getVersion(ctx));
		assertFalse(HttpsCertManager.getInstance().needUpdate(ctx));
	}
}
