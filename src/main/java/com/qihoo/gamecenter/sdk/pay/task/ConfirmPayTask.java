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
  public Intent intent;
  
  public ConfirmPayTask(Context paramContext, Intent paramIntent, BaseHttpTask.Callback paramCallback)
  {
    super(paramContext, paramCallback, true);
    this.intent = paramIntent;
  }
  
  public ConfirmPayResult buildResult(JsonObject paramJsonObject)
  {
    if (paramJsonObject != null)
    {
      ConfirmPayResult localConfirmPayResult = new ConfirmPayResult();
      localConfirmPayResult.setErrorCode(paramJsonObject.optInt("error_code", -1));
      localConfirmPayResult.setErrorMessage(paramJsonObject.optString("error"));
      localConfirmPayResult.setOrderId(paramJsonObject.optString("order_id"));
      return localConfirmPayResult;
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
    if (this.intent != null)
    {
      if ((paramVarArgs == null) || (paramVarArgs.length < 3)) {
        throw new IllegalArgumentException("@ConfirmPayTask: params is null or length illegal!");
      }
      String userId = this.intent.getStringExtra("qihoo_user_id");
      if (TextUtils.isEmpty(userId))
      {
        PayModuleLog.logDebug("MMBankCardConfirmPayTask", "Qid is null!");
        return null;
      }
      String str = this.intent.getStringExtra("access_token");
      if (TextUtils.isEmpty(str))
      {
        PayModuleLog.logDebug("MMBankCardConfirmPayTask", "Access token is null!");
        return null;
      }
      String orderId = getParam(0, paramVarArgs);
      if (TextUtils.isEmpty(orderId)) {
        PayModuleLog.logDebug("MMBankCardConfirmPayTask", "Order Id is null!");
        return null;
      }
      String smsCode = getParam(1, paramVarArgs);
      String cardPwd = getParam(2, paramVarArgs);
      String payPwd = this.intent.getStringExtra("pay_pwd");
      PayModuleLog.logDebug("MMBankCardConfirmPayTask", "confirm pwd:" + (TextUtils.isEmpty(payPwd) ? "empty" : "******"));
      String[] arrayOfString = CookieStore.getCookies();
      String qCookie = !TextUtils.isEmpty(arrayOfString[0]) ? arrayOfString[0].substring(2) : "";
      String tCookie = !TextUtils.isEmpty(arrayOfString[1]) ? arrayOfString[1].substring(2) : "";
      TreeMap localTreeMap = new TreeMap();
      localTreeMap.put("user_id", userId);
      localTreeMap.put("access_token", str);
      localTreeMap.put("order_id", orderId);
      localTreeMap.put("app_key", DeviceUtil.getAppKey(paramContext));
      localTreeMap.put("yaphonepwd", payPwd);
      localTreeMap.put("qcookie", qCookie);
      localTreeMap.put("tcookie", tCookie);
      if (!TextUtils.isEmpty(smsCode)) {
        localTreeMap.put("smscode", smsCode);
      }
      if (!TextUtils.isEmpty(cardPwd)) {
        localTreeMap.put("cardpwd", cardPwd);
      }
      String signedParams = DeviceUtil.buildSign(localTreeMap, DeviceUtil.getSecret(paramContext));
      // The signed params are encrypted with a fresh key, which is sent encrypted as "k".
      key = DeviceUtil.generateKey();
      String encryptedData = EncryptUtil.encryptDes(signedParams, key);
      String encryptedKey = CryptoManager.getInstance().encrypt(key);
      TreeMap localResultMap = new TreeMap();
      localResultMap.put("k", encryptedKey);
      localResultMap.put("d", encryptedData);
      PayModuleLog.logInfo("MMBankCardConfirmPayTask", new Object[] { getUrl(), "?k=", encryptedKey, "&d=", encryptedData });
      return localResultMap;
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
  public String getCachedResult(Context paramContext, String... paramVarArgs)
  {
    return null;
  }
  
  public static class ConfirmPayResult
  {
    public String errorMessage;
    public String orderId;
    public int errorCode = -1;
    
    public String getErrorMessage()
    {
      return this.errorMessage;
    }
    
    public String getOrderId()
    {
      return this.orderId;
    }
    
    public boolean isRetryableError()
    {
      return (this.errorCode == 600116) || (this.errorCode == 600122);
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
    
    void setOrderId(String paramString)
    {
      this.orderId = paramString;
    }
  }
}
