package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.StatLogger;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import app.json.JsonArray;
import app.json.JsonObject;

import java.util.Map;
import java.util.TreeMap;

public class QueryRiskLimitTask
  extends BaseHttpTask
{
  public QueryRiskLimitTask(Context paramContext, BaseHttpTask.Callback paramCallback)
  {
    super(paramContext, paramCallback, true);
  }
  
  public QueryRiskLimitResult buildResult(JsonObject paramJsonObject)
  {
    StatLogger.log("jw", "json:" + paramJsonObject);
    if (paramJsonObject != null)
    {
      QueryRiskLimitResult localQueryRiskLimitResult = new QueryRiskLimitResult();
      localQueryRiskLimitResult.setErrorCode(paramJsonObject.optInt("error_code", -1));
      localQueryRiskLimitResult.setErrorMessage(paramJsonObject.optString("error"));
      if (TextUtils.isEmpty(localQueryRiskLimitResult.getErrorMessage())) {
        localQueryRiskLimitResult.setErrorMessage(paramJsonObject.optString("error_msg"));
      }
      if (localQueryRiskLimitResult.isSuccess())
      {
        localQueryRiskLimitResult.setPinAmount(paramJsonObject.optLong("pin_amount", 20000L));
        int i = 0;
        localQueryRiskLimitResult.setLimitSwitch(paramJsonObject.optInt("limit_switch", 0));
        localQueryRiskLimitResult.setHasMobilePwd(paramJsonObject.optString("has_mobilepwd"));
        JsonArray localJsonArray = paramJsonObject.optJSONArray("valid_amounts");
        if (localJsonArray != null)
        {
          int j = localJsonArray.length();
          localQueryRiskLimitResult.setValidAmounts(new long[j]);
          while (i < j)
          {
            localQueryRiskLimitResult.getValidAmounts()[i] = localJsonArray.optLong(i, -1L);
            i += 1;
          }
        }
      }
      return localQueryRiskLimitResult;
    }
    return null;
  }
  
  private Map buildRiskLimitParams(Context paramContext, String... paramVarArgs)
  {
    String str1 = getParam(0, paramVarArgs);
    if (TextUtils.isEmpty(str1))
    {
      PayModuleLog.logDebug("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: userId is null!");
      return null;
    }
    String str2 = getParam(1, paramVarArgs);
    if (TextUtils.isEmpty(str2))
    {
      PayModuleLog.logDebug("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: access token is null!");
      return null;
    }
    String hasMobilePwd = getParam(2, paramVarArgs);
    if (TextUtils.isEmpty(hasMobilePwd)) {
      PayModuleLog.logDebug("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: hasMobilePwd is null!");
    }
    String[] cookies = CookieStore.getCookies();
    if (cookies == null)
    {
      PayModuleLog.logDebug("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: qtCookies is null!");
      return null;
    }
    String qCookie = !TextUtils.isEmpty(cookies[0]) ? cookies[0].substring(2) : "";
    String tCookie = !TextUtils.isEmpty(cookies[1]) ? cookies[1].substring(2) : "";
    TreeMap localTreeMap = new TreeMap();
    localTreeMap.put("user_id", str1);
    localTreeMap.put("app_key", DeviceUtil.getAppKey(paramContext));
    localTreeMap.put("access_token", str2);
    localTreeMap.put("qcookie", qCookie);
    localTreeMap.put("tcookie", tCookie);
    localTreeMap.put("has_mobilepwd", hasMobilePwd);
    String signedParams = DeviceUtil.buildSign(localTreeMap, DeviceUtil.getSecret(paramContext));
    PayModuleLog.logInfo("MMQueryRiskLimitTask", new Object[] { "params=", localTreeMap.keySet() });
    if (isEncrypted())
    {
      // The signed params are encrypted with a fresh key, which is sent encrypted as "k".
      key = DeviceUtil.generateKey();
      String encryptedData = EncryptUtil.encryptDes(signedParams, key);
      String encryptedKey = CryptoManager.getInstance().encrypt(key);
      localTreeMap = new TreeMap();
      localTreeMap.put("k", encryptedKey);
      localTreeMap.put("d", encryptedData);
      PayModuleLog.logInfo("MMQueryRiskLimitTask", new Object[] { getUrl(), "?k=", encryptedKey, "&d=", encryptedData });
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
    return buildRiskLimitParams(paramContext, paramVarArgs);
  }
  
  @Override
  public String getCachedResult(Context paramContext, String... paramVarArgs)
  {
    return null;
  }
  
  @Override
  public String getUrl()
  {
    return "https://api.example/bankpay/query_limit.json";
  }
  
  @Override
  public boolean isEncrypted()
  {
    return true;
  }
  
  public static class QueryRiskLimitResult
  {
    public String errorMessage;
    public int errorCode = -1;
    public int limitSwitch;
    public long pinAmount;
    public String hasMobilePwd;
    public long[] validAmounts;
    
    public String getErrorMessage()
    {
      return this.errorMessage;
    }
    
    public long getPinAmount()
    {
      return this.pinAmount;
    }
    
    public long[] getValidAmounts()
    {
      return this.validAmounts;
    }
    
    public boolean isLimitSwitchOn()
    {
      return this.limitSwitch == 1;
    }
    
    public boolean isMobilePwdSet()
    {
      return this.hasMobilePwd.equals("1");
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
    
    void setHasMobilePwd(String paramString)
    {
      this.hasMobilePwd = paramString;
    }
    
    void setLimitSwitch(int paramInt)
    {
      this.limitSwitch = paramInt;
    }
    
    void setPinAmount(long paramLong)
    {
      this.pinAmount = paramLong;
    }
    
    void setValidAmounts(long[] paramArrayOfLong)
    {
      this.validAmounts = paramArrayOfLong;
    }
  }
}
