/*
 * Sends the final confirmation for a bank-card payment order and reads back the error state and
 * order id. Unlike the other tasks, it takes user id, access token and pay password from the
 * Intent given to the constructor. It takes only the order id, SMS code and card password from
 * args. buildRequestParams signs the sorted fields with the app secret and returns an encrypted
 * k/d map without consulting isEncrypted. parseResponse passes the reply to buildResult, and
 * ConfirmPayResult lets the caller tell success apart from two specific retryable error codes.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import app.json.JsonObject;

import java.util.Map;
import java.util.TreeMap;

public class ConfirmPayTask
  extends BaseHttpTask
{
  /**
   * Read on every buildRequestParams call; when it is null, no request map is built.
   */
  public Intent intent;
  
  public ConfirmPayTask(Context context, Intent intent, BaseHttpTask.Callback callback)
  {
    super(context, callback, true);
    this.intent = intent;
  }
  
  public ConfirmPayResult buildResult(JsonObject json)
  {
    if (json != null)
    {
      ConfirmPayResult result = new ConfirmPayResult();
      // A missing error_code becomes -1, so isSuccess is false. Unlike most tasks here, error_msg
      // is never consulted as a fallback message.
      result.setErrorCode(json.optInt("error_code", -1));
      result.setErrorMessage(json.optString("error"));
      result.setOrderId(json.optString("order_id"));
      return result;
    }
    return null;
  }
  
  @Override
  public Object parseResponse(JsonObject json)
  {
    return buildResult(json);
  }
  
  @Override
  public Map buildRequestParams(Context context, String... args)
  {
    if (this.intent != null)
    {
      // A short args array throws an exception. The missing-value checks below only log and return
      // null instead.
      if ((args == null) || (args.length < 3)) {
        throw new IllegalArgumentException("@ConfirmPayTask: params is null or length illegal!");
      }
      String userId = this.intent.getStringExtra("qihoo_user_id");
      if (TextUtils.isEmpty(userId))
      {
        PayModuleLog.logDebug("MMBankCardConfirmPayTask", "Qid is null!");
        return null;
      }
      String accessToken = this.intent.getStringExtra("access_token");
      if (TextUtils.isEmpty(accessToken))
      {
        PayModuleLog.logDebug("MMBankCardConfirmPayTask", "Access token is null!");
        return null;
      }
      String orderId = getParam(0, args);
      if (TextUtils.isEmpty(orderId)) {
        PayModuleLog.logDebug("MMBankCardConfirmPayTask", "Order Id is null!");
        return null;
      }
      // SMS code and card password may be empty; each is sent only when present.
      String smsCode = getParam(1, args);
      String cardPwd = getParam(2, args);
      String payPwd = this.intent.getStringExtra("pay_pwd");
      // The log shows only whether the password is empty; any non-empty value is masked.
      PayModuleLog.logDebug("MMBankCardConfirmPayTask", "confirm pwd:" + (TextUtils.isEmpty(payPwd) ? "empty" : "******"));
      String[] cookies = CookieStore.getCookies();
      // Drops the first two characters of each stored cookie, so a 10-character value is sent as
      // its last 8 characters. An empty cookie is sent as an empty string.
      String qCookie = !TextUtils.isEmpty(cookies[0]) ? cookies[0].substring(2) : "";
      String tCookie = !TextUtils.isEmpty(cookies[1]) ? cookies[1].substring(2) : "";
      TreeMap params = new TreeMap();
      params.put("user_id", userId);
      params.put("access_token", accessToken);
      params.put("order_id", orderId);
      params.put("app_key", DeviceUtil.getAppKey(context));
      params.put("yaphonepwd", payPwd);
      params.put("qcookie", qCookie);
      params.put("tcookie", tCookie);
      if (!TextUtils.isEmpty(smsCode)) {
        params.put("smscode", smsCode);
      }
      if (!TextUtils.isEmpty(cardPwd)) {
        params.put("cardpwd", cardPwd);
      }
      String signedParams = DeviceUtil.signAndBuildQuery(params, DeviceUtil.getSecret(context));
      // The signed params are encrypted with a fresh key, which is sent encrypted as "k".
      key = DeviceUtil.generateKey();
      String encryptedData = EncryptUtil.encryptDes(signedParams, key);
      String encryptedKey = CryptoManager.getInstance().encrypt(key);
      // A separate map holds only k and d, so the plain params map is never returned.
      TreeMap encryptedParams = new TreeMap();
      encryptedParams.put("k", encryptedKey);
      encryptedParams.put("d", encryptedData);
      PayModuleLog.logInfo("MMBankCardConfirmPayTask", new Object[] { getUrl(), "?k=", encryptedKey, "&d=", encryptedData });
      return encryptedParams;
    }
    PayModuleLog.logDebug("MMBankCardConfirmPayTask", "Intent is null!");
    return null;
  }
  
  @Override
  public String getUrl()
  {
    return "https://api.example/bankpay/confirmpay.json";
  }
  
  @Override
  public String getCachedResult(Context context, String... args)
  {
    return null;
  }
  
  public static class ConfirmPayResult
  {
    public String errorMessage;
    public String orderId;
    /**
     * Stays -1 until set, so an unfilled result is not a success.
     */
    public int errorCode = -1;
    
    public String getErrorMessage()
    {
      return this.errorMessage;
    }
    
    public String getOrderId()
    {
      return this.orderId;
    }
    
    /**
     * True only for these two codes; every other non-zero code counts as not retryable.
     */
    public boolean isRetryableError()
    {
      return (this.errorCode == 600116) || (this.errorCode == 600122);
    }
    
    public boolean isSuccess()
    {
      return this.errorCode == 0;
    }
    
    void setErrorCode(int errorCode)
    {
      this.errorCode = errorCode;
    }
    
    void setErrorMessage(String errorMessage)
    {
      this.errorMessage = errorMessage;
    }
    
    void setOrderId(String orderId)
    {
      this.orderId = orderId;
    }
  }
}
