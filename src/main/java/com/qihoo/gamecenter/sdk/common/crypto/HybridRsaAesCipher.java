/*
 * Encrypts bytes for an RSA public key, directly with RSA when the input is short, and otherwise
 * by sealing a fresh random AES-128 key with RSA and encrypting the data with AES-CBC.
 * loadPublicKey or setPublicKey must run before encrypt, since both paths use the stored
 * publicKey. encrypt picks the path by input length and packs the tag and the parts into one
 * array, as its own comment lays out.
 */
package com.qihoo.gamecenter.sdk.common.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HybridRsaAesCipher {
	public static final byte[] ivBytes = new byte[] {
		(byte) 0xd6, 0x56, 0x3d, (byte) 0xfc, (byte) 0x82, 
		0x78, 0x58, (byte) 0xb2, (byte) 0xa5, (byte) 0xda, 
		0x5a, (byte) 0xc7, (byte) 0xdd, (byte) 0xb0, (byte) 0xf0, (byte) 0xb5
	};	
	public final int blockSize = 256;
	/**
	 * Key size in bytes; generateAesKey shifts it left by 3 to get bits, so 16 gives a 128-bit AES
	 * key.
	 */
	public final int aesKeyLength = 16;
	public final IvParameterSpec ivSpec;	
	public RSAPublicKey publicKey;

	public HybridRsaAesCipher() {
		ivSpec = new IvParameterSpec(ivBytes);
	}

	private byte[] rsaEncrypt(byte[] src) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
		cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);

		return cipher.doFinal(src);
	}

	/**
	 * Parses X.509 SubjectPublicKeyInfo bytes into an RSA key and returns setPublicKey's result,
	 * which is true once a key is stored.
	 */
	public boolean loadPublicKey(byte[] renc) throws NoSuchAlgorithmException,
			InvalidKeySpecException {

		KeyFactory kf = KeyFactory.getInstance("RSA");
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(renc);
		RSAPublicKey publicKey = (RSAPublicKey) kf.generatePublic(keySpec);

		return setPublicKey(publicKey);
	}

	/**
	 * Output is a tag byte followed by the body. Tag 0: the body is the RSA
	 * encrypted input. Tag 128: the body is the RSA block length divided by 32,
	 * the RSA encrypted AES key, then the AES encrypted input.
	 */
	public byte[] encrypt(byte[] plain) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		byte[] bodyBuf;

		byte tag;
		
		// Inputs below 245 bytes stay within the PKCS#1 v1.5 limit for a 2048-bit key (256 bytes
		// minus 11 of padding); for example, 100 bytes give tag 0 plus a 256-byte block, 257 bytes
		// in all.
		if (plain.length < 245) {
			tag = (byte) 0;
			bodyBuf = rsaEncrypt(plain);
		} else { // AES_RSA
			// The cast stores 0x80, which reads as -128 as a signed byte.
			tag = (byte) 128;

			byte[] aesKey = generateAesKey();
			byte[] rsaBuf = rsaEncrypt(aesKey);
			byte[] aesBuf = aesEncrypt(aesKey, plain);

			// For a 256-byte RSA block this stores 8; for example, 300 plain bytes pad to 304
			// under PKCS5, so out is 1+1+256+304 = 562 bytes.
			byte offset = (byte) (rsaBuf.length >> 5);

			bodyBuf = new byte[1 + rsaBuf.length + aesBuf.length];
			bodyBuf[0] = offset;
			System.arraycopy(rsaBuf, 0, bodyBuf, 1, rsaBuf.length);
			System.arraycopy(aesBuf, 0, bodyBuf, 1 + rsaBuf.length, aesBuf.length);
		}

		byte[] out = new byte[1 + bodyBuf.length];
		out[0] = tag;
		System.arraycopy(bodyBuf, 0, out, 1, bodyBuf.length);

		return out;
	}

	public boolean setPublicKey(RSAPublicKey publicKey) {
		this.publicKey = publicKey;

		// Storing null is allowed and reports false.
		if (this.publicKey == null)
			return false;
		return true;
	}

	private byte[] generateAesKey() throws NoSuchAlgorithmException {
		return generateAesKey(aesKeyLength);
	}

	private byte[] generateAesKey(int byteL) throws NoSuchAlgorithmException {
		
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		keyGen.init(byteL << 3);

		SecretKey key = keyGen.generateKey();

		return key.getEncoded();
	}

	private byte[] aesEncrypt(byte[] keyByte, byte[] plain) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec key = new SecretKeySpec(keyByte, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);

		return cipher.doFinal(plain);
	}
}
