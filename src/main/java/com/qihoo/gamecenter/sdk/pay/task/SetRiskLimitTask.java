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
  public SetRiskLimitTask(Context paramContext, BaseHttpTask.Callback paramCallback)
  {
    super(paramContext, paramCallback, true);
  }
  
  public SetRiskLimitResult buildResult(JsonObject paramJsonObject)
  {
    if (paramJsonObject != null)
    {
      SetRiskLimitResult localSetRiskLimitResult = new SetRiskLimitResult();
      localSetRiskLimitResult.setErrorCode(paramJsonObject.optInt("error_code", -1));
      localSetRiskLimitResult.setErrorMessage(paramJsonObject.optString("error"));
      if (TextUtils.isEmpty(localSetRiskLimitResult.getErrorMessage())) {
        localSetRiskLimitResult.setErrorMessage(paramJsonObject.optString("error_msg"));
      }
      return localSetRiskLimitResult;
    }
    return null;
  }
  
  private Map buildSetRiskLimitParams(Context paramContext, String... paramVarArgs)
  {
    String str1 = getParam(0, paramVarArgs);
    if (TextUtils.isEmpty(str1))
    {
      PayModuleLog.logDebug("MMSetRiskLimitTask", "SetRiskLimitTask: userId is null!");
      return null;
    }
    String str2 = getParam(1, paramVarArgs);
    if (TextUtils.isEmpty(str2))
    {
      PayModuleLog.logDebug("MMSetRiskLimitTask", "SetRiskLimitTask: access token is null!");
      return null;
    }
    String pinAmount = getParam(2, paramVarArgs);
    if (TextUtils.isEmpty(pinAmount))
    {
      PayModuleLog.logDebug("MMSetRiskLimitTask", "SetRiskLimitTask: pin amount is null!");
      return null;
    }
    TreeMap localTreeMap = new TreeMap();
    localTreeMap.put("user_id", str1);
    localTreeMap.put("app_key", DeviceUtil.getAppKey(paramContext));
    localTreeMap.put("access_token", str2);
    localTreeMap.put("pin_amount", pinAmount);
    String signedParams = DeviceUtil.buildSign(localTreeMap, DeviceUtil.getSecret(paramContext));
    PayModuleLog.logInfo("MMSetRiskLimitTask", new Object[] { "params=", localTreeMap.keySet() });
    if (isEncrypted())
    {
      // The signed params are encrypted with a fresh key, which is sent encrypted as "k".
      key = DeviceUtil.generateKey();
      String encryptedData = EncryptUtil.encryptDes(signedParams, key);
      String encryptedKey = CryptoManager.getInstance().encrypt(key);
      localTreeMap = new TreeMap();
      localTreeMap.put("k", encryptedKey);
      localTreeMap.put("d", encryptedData);
      PayModuleLog.logInfo("MMSetRiskLimitTask", new Object[] { getUrl(), "?k=", encryptedKey, "&d=", encryptedData });
    }
    return localTreeMap;
  }
  
  @Override
  public Object parseResponse(JsonObject paramJsonObject)
  {
    return buildResult(paramJsonObject);
  }
  
  @Override
  public Map buildRequestParams(Context paramContext, String... paramVarArgs)
  {
    return buildSetRiskLimitParams(paramContext, paramVarArgs);
  }
  
  @Override
  public String getCachedResult(Context paramContext, String... paramVarArgs)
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
    public int errorCode = -1;
    
    public String getErrorMessage()
    {
      return this.errorMessage;
    }
    
    public boolean isSuccess()
    {
      return this.errorCode == 0;
    }
    
    void setErrorCode(int paramInt)
    {
      this.errorCode = paramInt;
    }
    
    void setErrorMessage(String paramString)
    {
      this.errorMessage = paramString;
    }
  }
}
