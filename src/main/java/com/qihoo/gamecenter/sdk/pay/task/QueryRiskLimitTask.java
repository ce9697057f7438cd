/*
 * Queries the user's payment risk-limit settings. User id, access token and a has-mobile-password
 * flag go in; the reply gives a PIN amount, a limit switch, a mobile-password flag and a list of
 * allowed amounts. buildRequestParams reads its inputs from args and adds the two stored cookies.
 * It then signs the sorted map with the app secret and swaps it for an encrypted k/d map.
 * parseResponse passes the reply to buildResult, which fills in the limit fields only when
 * error_code is 0.
 */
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
  public QueryRiskLimitTask(Context context, BaseHttpTask.Callback callback)
  {
    super(context, callback, true);
  }
  
  public QueryRiskLimitResult buildResult(JsonObject json)
  {
    // Logs the whole reply before the null check, so a null reply is logged as "json:null".
    StatLogger.log("jw", "json:" + json);
    if (json != null)
    {
      QueryRiskLimitResult result = new QueryRiskLimitResult();
      // A missing error_code becomes -1, which is not a success. The message comes from error, or
      // from error_msg when error is empty.
      result.setErrorCode(json.optInt("error_code", -1));
      result.setErrorMessage(json.optString("error"));
      if (TextUtils.isEmpty(result.getErrorMessage())) {
        result.setErrorMessage(json.optString("error_msg"));
      }
      if (result.isSuccess())
      {
        // If pin_amount is absent it becomes 20000. limit_switch falls back to 0, which
        // isLimitSwitchOn reads as off.
        result.setPinAmount(json.optLong("pin_amount", 20000L));
        int i = 0;
        result.setLimitSwitch(json.optInt("limit_switch", 0));
        result.setHasMobilePwd(json.optString("has_mobilepwd"));
        JsonArray validAmounts = json.optJSONArray("valid_amounts");
        // Without valid_amounts the array stays null. Each entry that optLong cannot read becomes
        // -1; for example, [100, 500] gives {100, 500}.
        if (validAmounts != null)
        {
          int count = validAmounts.length();
          result.setValidAmounts(new long[count]);
          while (i < count)
          {
            result.getValidAmounts()[i] = validAmounts.optLong(i, -1L);
            i += 1;
          }
        }
      }
      return result;
    }
    return null;
  }
  
  private Map buildRiskLimitParams(Context context, String... args)
  {
    String userId = getParam(0, args);
    if (TextUtils.isEmpty(userId))
    {
      PayModuleLog.logDebug("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: userId is null!");
      return null;
    }
    String accessToken = getParam(1, args);
    if (TextUtils.isEmpty(accessToken))
    {
      PayModuleLog.logDebug("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: access token is null!");
      return null;
    }
    String hasMobilePwd = getParam(2, args);
    // Unlike user id and token, an empty flag only logs, and the request still goes out with it.
    if (TextUtils.isEmpty(hasMobilePwd)) {
      PayModuleLog.logDebug("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: hasMobilePwd is null!");
    }
    String[] cookies = CookieStore.getCookies();
    // No request is built when the cookie store returns null.
    if (cookies == null)
    {
      PayModuleLog.logDebug("MMQueryRiskLimitTask", "MMQueryRiskLimitTask: qtCookies is null!");
      return null;
    }
    // Drops the first two characters of each stored cookie; an empty cookie is sent as an empty
    // string.
    String qCookie = !TextUtils.isEmpty(cookies[0]) ? cookies[0].substring(2) : "";
    String tCookie = !TextUtils.isEmpty(cookies[1]) ? cookies[1].substring(2) : "";
    TreeMap params = new TreeMap();
    params.put("user_id", userId);
    params.put("app_key", DeviceUtil.getAppKey(context));
    params.put("access_token", accessToken);
    params.put("qcookie", qCookie);
    params.put("tcookie", tCookie);
    params.put("has_mobilepwd", hasMobilePwd);
    String signedParams = DeviceUtil.signAndBuildQuery(params, DeviceUtil.getSecret(context));
    // Only the key names are logged, not their values.
    PayModuleLog.logInfo("MMQueryRiskLimitTask", new Object[] { "params=", params.keySet() });
    if (isEncrypted())
    {
      // The signed params are encrypted with a fresh key, which is sent encrypted as "k".
      key = DeviceUtil.generateKey();
      String encryptedData = EncryptUtil.encryptDes(signedParams, key);
      String encryptedKey = CryptoManager.getInstance().encrypt(key);
      // The plain map is replaced, so only the encrypted key and data are returned.
      params = new TreeMap();
      params.put("k", encryptedKey);
      params.put("d", encryptedData);
      PayModuleLog.logInfo("MMQueryRiskLimitTask", new Object[] { getUrl(), "?k=", encryptedKey, "&d=", encryptedData });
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
    return buildRiskLimitParams(context, args);
  }
  
  @Override
  public String getCachedResult(Context context, String... args)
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
    /**
     * Set only on success; it stays 0 after a failed reply.
     */
    public long pinAmount;
    public String hasMobilePwd;
    /**
     * Stays null after a failed reply, or when the reply has no valid_amounts.
     */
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
      // Only the value 1 counts as on.
      return this.limitSwitch == 1;
    }
    
    public boolean isMobilePwdSet()
    {
      // True only when the reply's has_mobilepwd is exactly "1".
      return this.hasMobilePwd.equals("1");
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
    
    void setHasMobilePwd(String hasMobilePwd)
    {
      this.hasMobilePwd = hasMobilePwd;
    }
    
    void setLimitSwitch(int limitSwitch)
    {
      this.limitSwitch = limitSwitch;
    }
    
    void setPinAmount(long pinAmount)
    {
      this.pinAmount = pinAmount;
    }
    
    void setValidAmounts(long[] validAmounts)
    {
      this.validAmounts = validAmounts;
    }
  }
}
