/*
 * Encrypts and decrypts short text with AES, returning Base64 text or null.
 */
package com.qihoo.antispam.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 标记文件内容的加解密：AES，密钥为key的SHA-256前16字节，密文Base64；解不开时为null
 */
public class Crypto {
	private static Cipher cipher(int mode, String key) throws Exception {
		// The key text is hashed with SHA-256 and the first 16 of its 32 bytes form a 128-bit AES
		// key, so any key string works.
		byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, 0, 16, "AES"));
		return c;
	}

	public static String encrypt(String text, String key) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including a null text or key, gives null instead of an exception.
			return null;
		}
	}

	public static String decrypt(String text, String key) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Bad Base64 or a failed decryption also ends here as null.
			return null;
		}
	}
}
