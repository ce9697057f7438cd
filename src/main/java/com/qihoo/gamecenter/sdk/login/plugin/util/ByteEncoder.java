/*
 * RSA-encrypts a byte array with the embedded X.509 public key. It rebuilds the key and cipher on
 * every call and returns an empty array when any step fails.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用登录服务器的RSA公钥加密每次请求的DES密钥（rkey），只有服务器能解开
 */
public class ByteEncoder {
	private static final String SERVER_PUBLIC_KEY =
			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDG1S7dNiSDjIEhehlqHDCZWjl0pCDnWy6QYWIOMQBog79wCl9NlLLRo7DmLzZq/h6pXi6+8XXZ4i/UAgywcfXaT5SyiLUQZvEC0NCX/cp7aXF09nkO/6vV0SI1dJ59OqUtQivAzh4vwHSAmKmYZkGF7zJ7fCLjqgYnazo8tITi+wIDAQAB";

	public static byte[] encode(byte[] data) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(SERVER_PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The input must fit in one RSA block minus the PKCS#1 padding; longer data makes
			// doFinal throw, which yields the empty array.
			return cipher.doFinal(data);
		} catch (Exception e) {
			Logger.logError("ByteEncoder", "encode error! ", e);
			return new byte[0];
		}
	}
}
