/*
 * Encrypts bytes with an RSA public key using PKCS#1 v1.5 padding. The constructor parses the key
 * bytes once as an X.509 encoded key. encrypt creates a fresh Cipher on each call, so one instance
 * can serve many messages.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA加密库
 *
 */
public class RsaEncryptor {
    /**
     * X509 公钥头，拼接在140字节公钥前组成162字节缓存
     */
    public static final byte[] EMPTY_PADDING = {};

    /**
     * RSA公钥
     */
    public RSAPublicKey publicKey;

    /**
     * RSA加密库构造函数,设置公钥
     * 
     * @param publickey
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     */
    public RsaEncryptor(byte[] publickey) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        // Only inputs of 140 or 162 bytes are accepted. A 162-byte input is used as it is, and any
        // other length throws RuntimeException before a key is built.
        byte[] bufX509 = publickey;
        if (publickey.length == 140) {
            bufX509 = new byte[162];

            int bufOldPadding = 0;
            int bufNewPadding = 0;

            // 填充公钥头
            while(bufNewPadding < EMPTY_PADDING.length){
                bufX509[bufNewPadding++] = EMPTY_PADDING[bufOldPadding++];
            }

            // 填充公钥 140字节
            bufOldPadding = 0;
            while(bufNewPadding < bufX509.length){
                bufX509[bufNewPadding++] = publickey[bufOldPadding++];
            }
        } else if (publickey.length == 162) {
            bufX509 = publickey;
        } else {
            throw new RuntimeException("Invalid Buffer Length: "
                    + publickey.length + " of Public Key");
        }

        // generatePublic throws InvalidKeySpecException if the bytes are not a valid X.509 public
        // key.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        KeySpec keySpec = new X509EncodedKeySpec(bufX509);

        this.publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
    }

    /**
     * 加密
     * 
     * @param plain
     *            明文字节
     * @return 加密后密文字节
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public byte[] encrypt(byte[] plain) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Android providers accept "None" as the mode here. The input must fit one RSA block, at
        // most the modulus size minus 11 bytes, for example 117 bytes with a 1024-bit key.
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(plain);
    }
}
