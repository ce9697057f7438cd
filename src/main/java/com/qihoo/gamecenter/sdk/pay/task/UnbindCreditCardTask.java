package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.card.QuickPayUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import app.json.JsonObject;

import java.util.Map;
import java.util.TreeMap;

public class UnbindCreditCardTask
  extends BaseHttpTask
{
  public UnbindCreditCardTask(Context paramContext, BaseHttpTask.Callback paramCallback)
  {
    super(paramContext, paramCallback, true);
  }
  
  public UnbindCreditCardResult buildResult(JsonObject paramJsonObject)
  {
    if (paramJsonObject != null)
    {
      int i = paramJsonObject.optInt("error_code", -1);
      String str1 = paramJsonObject.optString("error_msg", "");
      String str2 = paramJsonObject.optString("bind_id");
      if (i != -1)
      {
        UnbindCreditCardResult localUnbindCreditCardResult = new UnbindCreditCardResult();
        localUnbindCreditCardResult.setErrorCode(i);
        localUnbindCreditCardResult.setErrorMessage(str1);
        localUnbindCreditCardResult.setBindId(str2);
        return localUnbindCreditCardResult;
      }
    }
    return null;
  }
  
  @Override
  public Object parseResponse(JsonObject paramJsonObject)
  {
    return buildResult(paramJsonObject);
  }
  
  @Override
  public Map buildRequestParams(Context paramContext, String... paramVarArgs)
  {
    String str1 = getParam(0, paramVarArgs);
    if (TextUtils.isEmpty(str1))
    {
      PayModuleLog.logDebug("MMUnbindCreditCardTask", "UnbindCreditCard: userId is null!");
      return null;
    }
    String str2 = getParam(1, paramVarArgs);
    if (TextUtils.isEmpty(str2))
    {
      PayModuleLog.logDebug("MMUnbindCreditCardTask", "UnbindCreditCard: access token is null!");
      return null;
    }
    String str3 = getParam(2, paramVarArgs);
    if (TextUtils.isEmpty(str3))
    {
      PayModuleLog.logDebug("MMUnbindCreditCardTask", "UnbindCreditCard: pin bindId is null!");
      return null;
    }
    String subBankCode = getParam(3, paramVarArgs);
    if (TextUtils.isEmpty(subBankCode))
    {
      PayModuleLog.logDebug("MMUnbindCreditCardTask", "UnbindCreditCard: pin subBankCode is null!");
      return null;
    }
    TreeMap localTreeMap = new TreeMap();
    localTreeMap.put("user_id", str1);
    localTreeMap.put("app_key", DeviceUtil.getAppKey(paramContext));
    localTreeMap.put("access_token", str2);
    String quickInfo = QuickPayUtil.buildBindCardQuickInfo(paramContext, str3, subBankCode);
    PayModuleLog.logInfo("MMUnbindCreditCardTask", new Object[] { "quickInfo=", quickInfo });
    if (!TextUtils.isEmpty(quickInfo)) {
      localTreeMap.put("quick_info", quickInfo);
    }
    String signedParams = DeviceUtil.buildSign(localTreeMap, DeviceUtil.getSecret(paramContext));
    PayModuleLog.logInfo("MMUnbindCreditCardTask", new Object[] { "params=", localTreeMap.keySet() });
    if (isEncrypted())
    {
      // The signed params are encrypted with a fresh key, which is sent encrypted as "k".
      key = DeviceUtil.generateKey();
      String encryptedData = EncryptUtil.encryptDes(signedParams, key);
      String encryptedKey = CryptoManager.getInstance().encrypt(key);
      localTreeMap = new TreeMap();
      localTreeMap.put("k", encryptedKey);
      localTreeMap.put("d", encryptedData);
      PayModuleLog.logInfo("MMUnbindCreditCardTask", new Object[] { getUrl(), "?k=", encryptedKey, "&d=", encryptedData });
    }
    return localTreeMap;
  }
  
  @Override
  public String getCachedResult(Context paramContext, String... paramVarArgs)
  {
    return null;
  }
  
  @Override
  public String getUrl()
  {
    return "https://api.example/bankpay/unbind_card.json";
  }
  
  @Override
  public boolean isEncrypted()
  {
    return true;
  }
  
  public static class UnbindCreditCardResult
  {
    public int errorCode;
    public String errorMessage;
    public String bindId;
    
    public boolean isSuccess()
    {
      return this.errorCode == 0;
    }
    
    public void setBindId(String paramString)
    {
      this.bindId = paramString;
    }
    
    public void setErrorCode(int paramInt)
    {
      this.errorCode = paramInt;
    }
    
    public void setErrorMessage(String paramString)
    {
      this.errorMessage = paramString;
    }
  }
}
