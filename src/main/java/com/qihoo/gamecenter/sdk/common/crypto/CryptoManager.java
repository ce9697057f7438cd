/*
 * Keeps one lazily created, shared HybridRsaAesCipher holder and turns a string into a URL-safe
 * Base64 token of its ciphertext.
 */
package com.qihoo.gamecenter.sdk.common.crypto;

import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public class CryptoManager {
	public static CryptoManager instance;
	
	public HybridRsaAesCipher in;

	public CryptoManager() {
		in = new HybridRsaAesCipher();
		try {
			// placeholder: X.509-encoded RSA public key
			byte[] key = new byte[] { 0x00 };
			
			// Key errors below are only logged, so construction always completes and getInstance
			// always returns an object.
			in.loadPublicKey(key);
		} catch (NoSuchAlgorithmException e) {
			CommonLog.logDebug("RSA", e.toString());
		} catch (InvalidKeySpecException e) {
			CommonLog.logDebug("RSA", e.toString());
		}
	}

	public static synchronized CryptoManager getInstance() {
		if (instance == null)
			instance = new CryptoManager();
		return instance;
	}

	public String encrypt(String plain) {
		String p = "";
		try {
			byte[] c = in.encrypt(plain.getBytes());
			p = Base64.encodeToString(c, Base64.NO_WRAP);
			// Swapping + and / for - and _ gives the URL-safe alphabet, NO_WRAP keeps the token on
			// one line, and '=' padding stays; any exception yields an empty string.
			p = p.replace("+", "-");
			p = p.replace("/", "_");
		} catch (Exception e) {
			CommonLog.logDebug("RSA", e.toString());
			p = "";
		}
		return p;
	}
}
