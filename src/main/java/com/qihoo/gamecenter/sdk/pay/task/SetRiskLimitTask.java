/*
 * Sends a new PIN amount for the user's risk limit and reports only whether the server accepted
 * it. buildRequestParams needs user id, access token and PIN amount in args, in that order, and
 * returns null when any of them is empty. It signs the sorted fields with the app secret and then
 * replaces them with an encrypted k/d map. parseResponse hands the reply to buildResult, which
 * keeps only the error code and message.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import app.json.JsonObject;

import java.util.Map;
import java.util.TreeMap;

public class SetRiskLimitTask
  extends BaseHttpTask
{
  public SetRiskLimitTask(Context context, BaseHttpTask.Callback callback)
  {
    super(context, callback, true);
  }
  
  public SetRiskLimitResult buildResult(JsonObject json)
  {
    if (json != null)
    {
      SetRiskLimitResult result = new SetRiskLimitResult();
      // A missing error_code becomes -1, so such a reply is not a success. The message comes from
      // error, or from error_msg when error is empty.
      result.setErrorCode(json.optInt("error_code", -1));
      result.setErrorMessage(json.optString("error"));
      if (TextUtils.isEmpty(result.getErrorMessage())) {
        result.setErrorMessage(json.optString("error_msg"));
      }
      return result;
    }
    return null;
  }
  
  /**
   * The PIN amount is passed through as the string from args; it is not parsed or range-checked
   * here.
   */
  private Map buildSetRiskLimitParams(Context context, String... args)
  {
    String userId = getParam(0, args);
    if (TextUtils.isEmpty(userId))
    {
      PayModuleLog.logDebug("MMSetRiskLimitTask", "SetRiskLimitTask: userId is null!");
      return null;
    }
    String accessToken = getParam(1, args);
    if (TextUtils.isEmpty(accessToken))
    {
      PayModuleLog.logDebug("MMSetRiskLimitTask", "SetRiskLimitTask: access token is null!");
      return null;
    }
    String pinAmount = getParam(2, args);
    if (TextUtils.isEmpty(pinAmount))
    {
      PayModuleLog.logDebug("MMSetRiskLimitTask", "SetRiskLimitTask: pin amount is null!");
      return null;
    }
    // TreeMap keeps the keys sorted, so the map iterates in a fixed order when it is signed.
    TreeMap params = new TreeMap();
    params.put("user_id", userId);
    params.put("app_key", DeviceUtil.getAppKey(context));
    params.put("access_token", accessToken);
    params.put("pin_amount", pinAmount);
    String signedParams = DeviceUtil.signAndBuildQuery(params, DeviceUtil.getSecret(context));
    PayModuleLog.logInfo("MMSetRiskLimitTask", new Object[] { "params=", params.keySet() });
    // isEncrypted always returns true, so the k/d map is what this method returns.
    if (isEncrypted())
    {
      // The signed params are encrypted with a fresh key, which is sent encrypted as "k".
      key = DeviceUtil.generateKey();
      String encryptedData = EncryptUtil.encryptDes(signedParams, key);
      String encryptedKey = CryptoManager.getInstance().encrypt(key);
      params = new TreeMap();
      params.put("k", encryptedKey);
      params.put("d", encryptedData);
      PayModuleLog.logInfo("MMSetRiskLimitTask", new Object[] { getUrl(), "?k=", encryptedKey, "&d=", encryptedData });
    }
    return params;
  }
  
  @Override
  public Object parseResponse(JsonObject json)
  {
    return buildResult(json);
  }
  
  @Override
  public Map buildRequestParams(Context context, String... args)
  {
    return buildSetRiskLimitParams(context, args);
  }
  
  @Override
  public String getCachedResult(Context context, String... args)
  {
    return null;
  }
  
  @Override
  public String getUrl()
  {
    return "https://api.example/bankpay/set_limit.json";
  }
  
  @Override
  public boolean isEncrypted()
  {
    return true;
  }
  
  public static class SetRiskLimitResult
  {
    public String errorMessage;
    /**
     * Starts at -1, so an unfilled result is not a success.
     */
    public int errorCode = -1;
    
    public String getErrorMessage()
    {
      return this.errorMessage;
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
  }
}
