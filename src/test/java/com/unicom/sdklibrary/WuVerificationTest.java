package com.unicom.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.json.JsonObject;
import standin.CarrierVerifyEndpoints;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class WuVerificationTest {
	private static final String MOBILE = "13800138000";
	/** Robolectric's Network can't open connections (no libcore), so the device hands over none and HttpUtil uses the default connection. */
	private static final Network CELLULAR = null;

	private Application app;
	private ConnectivityManager connectivity;
	private TelephonyManager telephony;
	private SdkServer sdkServer;
	private CarrierVerifyEndpoints server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Maps the calling uid to this app's package name, so a lookup of the caller's package by
		// uid yields this app.
		shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), app.getPackageName());
		connectivity = app.getSystemService(ConnectivityManager.class);
		telephony = app.getSystemService(TelephonyManager.class);
		// A ready SIM on the default data subscription with mobile data on is the state the
		// success tests need; errorsAnswerWithTheClassCodes turns each of these off in turn.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
		shadowOf(telephony).setDataEnabled(true);
		sdkServer = new SdkServer();
		server = new CarrierVerifyEndpoints(sdkServer, MOBILE);
		sdkServer.start().useAsSdkServer();
		// Registers client-1 with secret-1 for this package; an init with any other client id is
		// refused.
		server.addClient("client-1", "secret-1", app.getPackageName());
		WuVerification.accessCode = null;
	}

	@After
	public void tearDown() {
		sdkServer.stop();
	}

	/** Makes one call as a caller does, hands the library the cellular network it asks for, and returns the listener's answer. */
	private JsonObject answer(Consumer<ResultListener> call) throws Exception {
		// A one-element array, so that the lambda can store the listener's JSON.
		String[] result = new String[1];
		call.accept(json -> result[0] = json);
		// Polls every 10 ms for up to 10 s; if no answer comes, null is returned and the caller's
		// getString throws.
		for (long end = System.currentTimeMillis() + 10000; result[0] == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
			// The list is copied because unregistering removes entries from it during the loop.
			for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
				connectivity.unregisterNetworkCallback(callback);
				// Stands in for the system granting the cellular network that the library
				// requested.
				callback.onAvailable(CELLULAR);
			}
			// Runs the tasks posted to the main looper, so posted callbacks such as the listener's
			// run.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0] == null ? null : new JsonObject(result[0]);
	}

	private JsonObject init(String clientId) throws Exception {
		return answer(l -> WuVerification.getInstance().init(app, "secret-1", clientId, l));
	}

	private JsonObject preLogin() throws Exception {
		return answer(l -> WuVerification.getInstance().preLogin(app, 3000, l));
	}

	private JsonObject login() throws Exception {
		return answer(l -> WuVerification.getInstance().login(app, 3000, l));
	}

	private JsonObject mobileVerify(int timeOut) throws Exception {
		return answer(l -> WuVerification.getInstance().mobileVerify(app, timeOut, l));
	}

	@Test
	public void initFetchesTheConfig() throws Exception {
		assertEquals("000000", init("client-1").getString("code"));
	}

	@Test
	public void preLoginGetsAnAccessCode() throws Exception {
		init("client-1");
		JsonObject pre = preLogin();
		assertEquals("000000", pre.getString("code"));
		assertEquals("138****8000", pre.getString("maskMobile"));
		assertNotNull(WuVerification.accessCode);
	}

	@Test
	public void loginTurnsTheAccessCodeIntoAToken() throws Exception {
		init("client-1");
		preLogin();
		JsonObject login = login();
		assertEquals("000000", login.getString("code"));
		assertEquals(MOBILE, server.mobileOf(login.getString("accessToken")));
	}

	@Test
	public void mobileVerifyGetsAToken() throws Exception {
		init("client-1");
		JsonObject verify = mobileVerify(3000);
		assertEquals("000000", verify.getString("code"));
		assertEquals(MOBILE, server.mobileOf(verify.getString("accessToken")));
	}

	@Test
	public void errorsAnswerWithTheClassCodes() throws Exception {
		// An unregistered client id gets 200001 from init.
		assertEquals("200001", init("client-2").getString("code"));
		init("client-1");
		// Re-registering client-1 with a new secret makes the app's secret-1 wrong, so the server
		// refuses with respCode 1001 and the library answers 100001.
		server.addClient("client-1", "secret-2", app.getPackageName());
		JsonObject refused = mobileVerify(3000);
		assertEquals("100001", refused.getString("code"));
		assertEquals("1001", refused.getString("respCode"));

		// A loopback socket whose backlog accepts connections but never answers, so with a 300 ms
		// timeout mobileVerify gives up with 100003.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			System.setProperty("sdk.server", "http://127.0.0.1:" + silent.getLocalPort());
			assertEquals("100003", mobileVerify(300).getString("code"));
		}

		// no SIM, then no mobile data: a failure, and no request goes on
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("100004", mobileVerify(3000).getString("code"));
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(telephony).setDataEnabled(false);
		assertEquals("100004", mobileVerify(3000).getString("code"));
		// Gives any late network request time to show up as a registered callback before the list
		// is checked.
		Thread.sleep(200);
		assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
	}

	@Test
	public void loginWithAUsedAccessCodeFetchesAFreshOneAndSucceeds() throws Exception {
		init("client-1");
		preLogin();
		login();
		// A second login after the first has spent the access code, so the library must fetch a
		// new code and still return a token for the same number.
		JsonObject again = login();
		assertEquals("000000", again.getString("code"));
		assertEquals(MOBILE, server.mobileOf(again.getString("accessToken")));
		assertEquals("138****8000", WuVerification.maskMobile);
	}

	@Test
	public void preLoginAnswersWhenTheCachedCodeFailsItsCheck() throws Exception {
		init("client-1");
		preLogin();
		login();
		// The code that login already spent, kept so the test can check that the next preLogin
		// replaces it.
		String used = WuVerification.accessCode;
		assertEquals("000000", preLogin().getString("code"));
		assertNotEquals(used, WuVerification.accessCode);
		// With the server down the cached code can be neither checked nor replaced, and preLogin
		// must still answer, with 100003.
		sdkServer.stop();
		assertEquals("100003", preLogin().getString("code"));
	}
}
