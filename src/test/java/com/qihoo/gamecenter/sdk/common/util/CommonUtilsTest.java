/*
 * Exercises common utilities that need no test server: request-key wrapping with an RSA public key
 * and DES encryption, SharedPreferences helpers that keep the default store apart from named
 * files, top and bottom toasts, and the network, airplane-mode and Wi-Fi checks on the emulated
 * device. CryptoManager is a singleton, and its instance field is cleared before and after use so
 * the RSA key loaded here does not reach other tests.
 */
package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void requestKeyIsWrappedForTheServerKeyAndDesRoundTrips() throws Exception {
		// The shipped key is a placeholder: wrapping fails and gives "" (the k= parameter stays empty).
		CryptoManager.instance = null;
		assertEquals("", CryptoManager.getInstance().encrypt("abcd1234"));

		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		// A fresh 2048-bit pair leaves the private key with the test. The public half, in its
		// X.509 encoding, is loaded into the singleton through its in field.
		CryptoManager.getInstance().in.loadPublicKey(kp.getPublic().getEncoded());
		String wrapped = CryptoManager.getInstance().encrypt("abcd1234");
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		// The wrapped key is URL-safe Base64. After the leading tag byte comes the PKCS#1 RSA
		// ciphertext, so decryption starts at offset 1 and takes length minus one bytes.
		byte[] out = Base64.getUrlDecoder().decode(wrapped);
		assertEquals(0, out[0]); // tag 0: RSA only
		assertEquals("abcd1234", new String(rsa.doFinal(out, 1, out.length - 1)));
		CryptoManager.instance = null;

		String cipher = EncryptUtil.encryptDes("qid=7&amount=600", "abcd1234");
		// The DES output has no line breaks, so it can travel as a single value. The same key
		// restores the text and a different key does not.
		assertFalse(cipher.contains("\n"));
		assertEquals("qid=7&amount=600", EncryptUtil.decryptBase64(cipher, "abcd1234"));
		assertNotEquals("qid=7&amount=600", EncryptUtil.decryptBase64(cipher, "zzzz9999"));
	}

	@Test
	public void preferencesKeepValuesPerStore() {
		SharedPrefsUtil.putString(ctx, "qtWhiteList", "a.example");
		// putString and getString3 share the default store.
		assertEquals("a.example", SharedPrefsUtil.getString3(ctx, "qtWhiteList"));
		SharedPrefsUtil.putLongInFile(ctx, "ts", 42L, "qihoo_hosts_cfg");
		assertEquals(42L, SharedPrefsUtil.getLongFromFile(ctx, "ts", 0L, "qihoo_hosts_cfg"));
		// The long written to the qihoo_hosts_cfg file is not visible to getLong, so getLong
		// returns its 0 fallback.
		assertEquals(0L, SharedPrefsUtil.getLong(ctx, "ts"));
	}

	@Test
	public void toastShowsTheMessageWhereAsked() {
		ToastUtil.showTopToast(ctx, "saved");
		assertEquals("saved", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
		// The empty message shows no toast, so only the top toast is counted.
		ToastUtil.showBottomToast(ctx, "");
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void networkChecksReadTheDeviceState() {
		assertTrue(NetworkUtils.isNetworkConnected(ctx));
		assertFalse(NetworkUtils.isAirplaneModeOn(ctx));
		// Setting the global airplane-mode flag to 1 is enough to make isAirplaneModeOn report
		// true.
		Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		assertTrue(NetworkUtils.isAirplaneModeOn(ctx));
		NetworkUtils.toggleWifi(ctx, false);
		// After Wi-Fi is turned off and then on, the second toggle returns false, while
		// isWifiEnabled2 reports Wi-Fi as enabled.
		assertFalse(NetworkUtils.toggleWifi(ctx, true));
		assertTrue(NetworkUtils.isWifiEnabled2(ctx));
	}
}
