/*
 * Does DES/CBC/PKCS5Padding encryption in layers. The raw cipher bytes are Base64-encoded
 * (NO_WRAP), and for URLs the result is then URL-encoded. Decryption undoes the same layers in
 * reverse order. Every stage returns null on null or empty input and on any caught exception, so
 * one failed stage makes each stage after it return null as well. A new Cipher is built on every
 * call, so no state is shared between calls or threads.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密工具类，用于交换Http请求参数时序列化 Base64使用标准编解码格式
 */
public class EncryptUtil {
	/**
	 * 处理url加密使用的DES加密方式，加密之后会对数据进行Base64编码再使用标准URL编码
	 * @param sourceData
	 * @param key
	 * @return
	 */
	public static String encryptDesUrl(String sourceData, String key) {
		// The chain is encrypt, then Base64, then URL-encode. For example, Base64 output
		// containing "+", "/" and "=" becomes "%2B", "%2F" and "%3D", so it can sit in a query
		// string.
		return urlEncode(encryptDes(sourceData, key));
	}

	/**
	 * 处理与url加密相对应的解密过程，Base64使用标准则编码格式，使用标准编码索引
	 * @param encryptedData
	 * @param key
	 * @return
	 */
	public static String decryptUrl(String encryptedData, String key) {
		// Undoes encryptDesUrl: URL-decode, then Base64-decode, then decrypt. Input that was
		// already URL-decoded once may have had "+" turned into a space by URLDecoder; the Base64
		// step then fails and the result is null.
		return decryptBase64(urlDecode(encryptedData), key);
	}

	/**
	 * 对输入的字符串进行DES加密，加密后最后采用Base64编码输出
	 * @param inputData
	 * @param key
	 * @return
	 */
	public static String encrypt(String inputData, String key) {
		// Same as encryptDes; both produce Base64 text without line breaks.
		return encryptDes(inputData, key);
	}

	public static String encryptDes(String inputData, String key) {
		return base64Encode(encryptDesBytes(inputData, key));
	}

	/**
	 * DES加密之后，通过Base64编码得到的数据来还原DES加密数据
	 * @param encryptedBase64Data
	 * @param key
	 * @return
	 */
	public static String decryptBase64(String encryptedBase64Data, String key) {
		return decryptDesBytes(base64Decode(encryptedBase64Data), key);
	}

	/**
	 * DES加密输入的数据，结果直接输出DES加密后的字节数组
	 * @param inputData
	 * @param key
	 * @return
	 */
	public static byte[] encryptDesBytes(String inputData, String key) {
		// An empty string gives null, not a padding-only ciphertext, so "" cannot make a round
		// trip.
		if (inputData != null && inputData.length() > 0) {
			try {
				Cipher cipher = getDesEncryptCipher(key);
				return cipher.doFinal(inputData.getBytes("UTF-8"));
			} catch (Exception e) {
				CommonLog.logError("EncryptUtil", e.toString());
			}
		}
		return null;
	}

	/**
	 * 对数据进行DES解密操作
	 * @param encryptedData
	 * @param key
	 * @return
	 */
	public static String decryptDesBytes(byte[] encryptedData, String key) {
		if (encryptedData != null) {
			try {
				Cipher cipher = getDesDecryptCipher(key);
				// The plaintext is decoded as UTF-8 to match encryptDesBytes. A wrong key or
				// damaged data usually fails the padding check inside doFinal, and the caught
				// exception gives null.
				return new String(cipher.doFinal(encryptedData), "UTF-8");
			} catch (Exception e) {
				CommonLog.logError("EncryptUtil", e.toString());
			}
		}
		return null;
	}

	/**
	 * 对输入的字节数组进行Base64编码
	 * @param source
	 * @return
	 */
	public static String base64Encode(byte[] source) {
		if (source != null) {
			try {
				// NO_WRAP puts the whole output on one line with no trailing newline.
				return Base64.encodeToString(source, Base64.NO_WRAP);
			} catch (Exception e) {
				CommonLog.logError("EncryptUtil", e.toString());
			}
		}
		return null;
	}

	/**
	 * 对Base64字符串进行还原
	 * @param source
	 * @return
	 */
	public static byte[] base64Decode(String source) {
		if (source != null && source.length() > 0) {
			try {
				// Malformed Base64 makes decode throw IllegalArgumentException, which is logged
				// and gives null.
				return Base64.decode(source, Base64.NO_WRAP);
			} catch (Exception e) {
				CommonLog.logError("EncryptUtil", e.toString());
			}
		}
		return null;
	}

	/**
	 * 对字符串进行标准URL编码
	 * @param source
	 * @return
	 */
	public static String urlEncode(String source) {
		if (source != null && source.length() > 0) {
			try {
				return URLEncoder.encode(source, "UTF-8");
			} catch (Exception e) {
				CommonLog.logError("EncryptUtil", e.toString());
			}
		}
		return null;
	}

	/**
	 * 对标准URL编码的字符串进行还原
	 * @param source
	 * @return
	 */
	public static String urlDecode(String source) {
		if (source != null && source.length() > 0) {
			try {
				return URLDecoder.decode(source, "UTF-8");
			} catch (Exception e) {
				CommonLog.logError("EncryptUtil", e.toString());
			}
		}
		return null;
	}

	/**
	 * 得到DES加密的Cipher对象，Cipher对象是线程不安全的，多个线程之间如果需要使用同一个
	 * Cipher对象需要考虑多线程安全问题。
	 * @param key
	 * @return
	 */
	public static Cipher getDesEncryptCipher(String key) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException {
		// DESKeySpec uses the first 8 key bytes and throws if there are fewer, while the IV takes
		// all the key bytes and must be exactly 8. So the key must be exactly 8 UTF-8 bytes. For
		// example, "abcdefgh" works, "abcdefg" fails here and "abcdefghi" fails at init.
		DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key2 = keyFactory.generateSecret(dks);

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));

		cipher.init(Cipher.ENCRYPT_MODE, key2, iv);
		return cipher;
	}

	/**
	 * 得到DES解密的Cipher对象，Cipher对象是线程不安全的，多个线程之间如果需要使用同一个
	 * Cipher对象需要考虑多线程安全问题。
	 * @param key
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchPaddingException
	 */
	public static Cipher getDesDecryptCipher(String key) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException {
		// Must derive the key and IV exactly as getDesEncryptCipher does; if the two drift apart,
		// decryption of their output fails.
		DESKeySpec dks = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key2 = keyFactory.generateSecret(dks);

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));

		cipher.init(Cipher.DECRYPT_MODE, key2, iv);
		return cipher;
	}
}
