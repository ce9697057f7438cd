/*
 * Reads a JSON config file whose path comes from SdkConfig, takes the nested "token" JSON text out
 * of it and fills a CloudLoginInfo. getCloudLoginInfo drives the flow: getCloudInfoValue reads and
 * trims the file, the inner fields are copied, and getDecryptMsg turns the token, channel id and
 * secret key into plaintext. getDecryptMsg hands each value to decryptWithKey, which
 * Base64-decodes it and calls desDecrypt with ENCRYPT_KEY. Failures in reading, parsing and
 * decrypting are caught and come back as null or an empty string instead of an exception.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.json.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CloudConfig {
	
	public static String TAG = "CloudConfigUtils";
	
	/**
	 * Holds the fields of the inner token JSON. After getCloudLoginInfo returns, token, channelId
	 * and secretKey hold plaintext, or "" if their decryption failed. version, from and payAction
	 * are kept exactly as they were read.
	 */
	public static class CloudLoginInfo {
        public String token = null;
        public String version = null;
        public String channelId = null;
        public String secretKey = null;
        public String from = null;
        public String payAction = null;
    }
	
	/**
     * 获取云手机登录信息
     */
    public static CloudLoginInfo getCloudLoginInfo(Context ctx) {
        DebugLogger.debugLog(ctx, "getCloudLoginInfo start ctx=" + ctx);
        if (null == ctx) {
            return null;
        }

        // The file needs two levels of JSON: the outer object has a "token" field whose value is
        // itself JSON text carrying the real fields.
        String info = getCloudInfoValue(ctx);
        DebugLogger.debugLog(ctx, "getCloudLoginInfo info=" + info);

        if (TextUtils.isEmpty(info)) {
            return null;
        }

        try {
            CloudLoginInfo ci = new CloudLoginInfo();
            JsonObject msgjo = new JsonObject(info);
            String tokenStr = JsonUtil.getString(msgjo, "token");

            DebugLogger.debugLog(ctx, "getCloudLoginInfo tokenStr=" + tokenStr);
            // A missing or empty inner token string ends the call with null, so callers never get
            // a partly filled object.
            if (TextUtils.isEmpty(tokenStr)) {
                DebugLogger.debugLog(ctx, "getCloudLoginInfo tokenStr is null");
                return null;
            }

            // The inner keys are lowercase ("channelid", "secretkey", "payaction"); they map onto
            // the camelCase fields below.
            JsonObject tokenJson = new JsonObject(tokenStr);
            ci.version = JsonUtil.getString(tokenJson, "version");
            ci.token = JsonUtil.getString(tokenJson, "token");
            ci.channelId = JsonUtil.getString(tokenJson, "channelid");
            ci.secretKey = JsonUtil.getString(tokenJson, "secretkey");
            ci.from = JsonUtil.getString(tokenJson, "from");
            ci.payAction = JsonUtil.getString(tokenJson, "payaction");

            DebugLogger.debugLog(ctx, "start szhy version decry123...");
            // 解码 token
            ci.token = getDecryptMsg(ci.token);
            DebugLogger.debugLog(ctx, "info decry token :" + (TextUtils.isEmpty(ci.token) ? "" : "***"));
            DebugLogger.debugLog(ctx, "info decry token 是否为空？" + TextUtils.isEmpty(ci.token));

            // 解码 channelid
            ci.channelId = getDecryptMsg(ci.channelId);
            DebugLogger.debugLog(ctx, "info decry channelid=" + ci.channelId);

            // 解码 secretkey
            ci.secretKey = getDecryptMsg(ci.secretKey);
            DebugLogger.debugLog(ctx, "info decry secretkey=" + (TextUtils.isEmpty(ci.secretKey) ? "" : "***"));

            return ci;
        } catch (Exception e) {
            DebugLogger.debugLog(ctx, "getCloudLoginInfo e=" + e.toString());
            return null;
        }
    }
    
    /**
     * 获取云手机 channelid
     */
    public static String getCloudChannelValue(Context ctx) {

        DebugLogger.debugLog(ctx, "getCloudChannelValue start");

        CloudLoginInfo info = getCloudLoginInfo(ctx);

        // "" stands both for "no cloud info" and for a channel id whose decryption failed, so
        // callers can't tell the two apart.
        if (null == info) {
            return "";
        }

        DebugLogger.debugLog(ctx, "getCloudChannelValue channelid=" + info.channelId);

        return info.channelId;
    }
    
    /**
     * Returns "" when the path or the read throws. If the read returns null, the trim call throws
     * and the catch keeps the "" default. Trimming makes a file holding only whitespace count as
     * empty in getCloudLoginInfo.
     */
    public static String getCloudInfoValue(Context ctx) {
        String info = "";

        try {
            String jsonFilePath = getCloudFilePath(ctx);
            DebugLogger.debugLog(ctx, "getCloudInfoValue jsonFilePath=" + jsonFilePath);
            info = DeviceUtil.readFileContent(jsonFilePath).trim();
            DebugLogger.debugLog(ctx, "getCloudInfoValue info=" + info);
        } catch (Exception e) {

        }

        return info;
    }
    
    public static String getCloudFilePath(Context ctx) {
        return SdkConfig.getConfigFilePath(ctx);
    }
    
    /**
     * The same bytes of this key serve as both the DES key and the CBC IV in desDecrypt.
     */
    private static String ENCRYPT_KEY = "YOUR_KEY";

    public static String getDecryptMsg(String encryptMsg) {
    	Log.d("devTest", "getDecryptMsg start:" + encryptMsg);
    	
        if (TextUtils.isEmpty(encryptMsg)) {
            return "";
        }

        try {
            return decryptWithKey(encryptMsg, ENCRYPT_KEY);
        } catch (Exception e) {
        	
        }

        return "";
    }
    
    /**
     * 解码
     */
    public static String decryptWithKey(String encryptMsg, String key) {

        if (TextUtils.isEmpty(encryptMsg) || TextUtils.isEmpty(key)) {
            return "";
        }

        String msg = "";

        // The Base64 text is turned into bytes and decoded with Base64.DEFAULT, then decrypted,
        // and the plaintext is built in the platform default charset. If desDecrypt returns null,
        // new String(null) throws, and the catch leaves msg as "".
        try {
            byte[] msgBytes = encryptMsg.getBytes();
            byte[] decodeMsgBytes = Base64.decode(msgBytes, Base64.DEFAULT);
            byte[] decryptMsgBytes = desDecrypt(decodeMsgBytes, key.getBytes());
            msg = new String(decryptMsgBytes);
        } catch (Throwable e) {

        }

        return msg;
    }
    
    /**
     * DES解密
     */
    public static byte[] desDecrypt(byte[] byteMi, byte[] byteKey) {
        byte[] byteMing = null;

        if (null != byteMi && byteMi.length > 0) {
            try {
                IvParameterSpec iv = new IvParameterSpec(byteKey);
                SecretKeySpec key = new SecretKeySpec(byteKey, "DES");
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, iv);

                byteMing = cipher.doFinal(byteMi);
            } catch (Throwable e) {
                byteMing = null;
            }
        }

        return byteMing;
    }
}
