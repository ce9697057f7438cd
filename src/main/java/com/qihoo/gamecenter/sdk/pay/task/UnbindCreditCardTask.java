/*
 * Asks the server to unbind a stored credit card, identified by a bind id and a sub-bank code.
 * buildRequestParams takes user id, access token, bind id and sub-bank code from args, in that
 * order. It folds the last two into a quick_info string, signs the sorted fields with the app
 * secret and replaces them with an encrypted k/d map. parseResponse goes through buildResult,
 * which returns a result only when the reply carries an error_code.
 */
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
  public UnbindCreditCardTask(Context context, BaseHttpTask.Callback callback)
  {
    super(context, callback, true);
  }
  
  public UnbindCreditCardResult buildResult(JsonObject json)
  {
    if (json != null)
    {
      int errorCode = json.optInt("error_code", -1);
      // Unlike the other tasks, this reads only error_msg and defaults it to an empty string.
      String errorMessage = json.optString("error_msg", "");
      String bindId = json.optString("bind_id");
      // A reply without error_code yields null, the same as a null reply, so callers cannot tell
      // the two cases apart.
      if (errorCode != -1)
      {
        UnbindCreditCardResult result = new UnbindCreditCardResult();
        result.setErrorCode(errorCode);
        result.setErrorMessage(errorMessage);
        result.setBindId(bindId);
        return result;
      }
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
    String userId = getParam(0, args);
    if (TextUtils.isEmpty(userId))
    {
      PayModuleLog.logDebug("MMUnbindCreditCardTask", "UnbindCreditCard: userId is null!");
      return null;
    }
    String accessToken = getParam(1, args);
    if (TextUtils.isEmpty(accessToken))
    {
      PayModuleLog.logDebug("MMUnbindCreditCardTask", "UnbindCreditCard: access token is null!");
      return null;
    }
    String bindId = getParam(2, args);
    if (TextUtils.isEmpty(bindId))
    {
      PayModuleLog.logDebug("MMUnbindCreditCardTask", "UnbindCreditCard: pin bindId is null!");
      return null;
    }
    // All four args are required; the first empty one ends the method with null.
    String subBankCode = getParam(3, args);
    if (TextUtils.isEmpty(subBankCode))
    {
      PayModuleLog.logDebug("MMUnbindCreditCardTask", "UnbindCreditCard: pin subBankCode is null!");
      return null;
    }
    TreeMap params = new TreeMap();
    params.put("user_id", userId);
    params.put("app_key", DeviceUtil.getAppKey(context));
    params.put("access_token", accessToken);
    // quick_info is built from the bind id and sub-bank code only. It is logged in full and added
    // only when non-empty.
    String quickInfo = QuickPayUtil.buildBindCardQuickInfo(context, bindId, subBankCode);
    PayModuleLog.logInfo("MMUnbindCreditCardTask", new Object[] { "quickInfo=", quickInfo });
    if (!TextUtils.isEmpty(quickInfo)) {
      params.put("quick_info", quickInfo);
    }
    String signedParams = DeviceUtil.signAndBuildQuery(params, DeviceUtil.getSecret(context));
    // Only the key names are logged, not their values.
    PayModuleLog.logInfo("MMUnbindCreditCardTask", new Object[] { "params=", params.keySet() });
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
      PayModuleLog.logInfo("MMUnbindCreditCardTask", new Object[] { getUrl(), "?k=", encryptedKey, "&d=", encryptedData });
    }
    return params;
  }
  
  @Override
  public String getCachedResult(Context context, String... args)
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
    /**
     * Defaults to 0 rather than -1, but buildResult always sets it from the reply.
     */
    public int errorCode;
    public String errorMessage;
    public String bindId;
    
    /**
     * Only an error code of 0 counts as success.
     */
    public boolean isSuccess()
    {
      return this.errorCode == 0;
    }
    
    public void setBindId(String bindId)
    {
      this.bindId = bindId;
    }
    
    public void setErrorCode(int errorCode)
    {
      this.errorCode = errorCode;
    }
    
    public void setErrorMessage(String errorMessage)
    {
      this.errorMessage = errorMessage;
    }
  }
}
