/*
 * Checks a bank card number with the server and turns the JSON reply into a CheckCardNumResult
 * that holds a BankCardInfo. The base task calls buildRequestParams, which reads user id, access
 * token and card number from args in that order. It puts them into a sorted map with the app key,
 * quick-pay info and device info, signs the map with the app secret, then swaps it for an
 * encrypted two-entry map. parseResponse hands the reply to buildResult, which reads the error
 * fields and fills in the bank card only on success.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.card.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.card.QuickPayUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import app.json.JsonObject;

import java.util.Map;
import java.util.TreeMap;

public class CheckCardNumTask
  extends BaseHttpTask
{
  public CheckCardNumTask(Context context, BaseHttpTask.Callback callback)
  {
    super(context, callback, true);
  }
  
  /**
   * Returns null as soon as any of the three required args is empty, and no request map is built.
   * Otherwise it returns the encrypted map, because isEncrypted always returns true in this class.
   */
  private Map buildCheckCardParams(Context context, String... args)
  {
    String userId = getParam(0, args);
    if (TextUtils.isEmpty(userId))
    {
      PayModuleLog.logDebug("MMCheckCardNumTask", "CheckCardNum: userId is null!");
      return null;
    }
    String accessToken = getParam(1, args);
    if (TextUtils.isEmpty(accessToken))
    {
      PayModuleLog.logDebug("MMCheckCardNumTask", "CheckCardNum: access token is null!");
      return null;
    }
    String cardNumber = getParam(2, args);
    if (TextUtils.isEmpty(cardNumber))
    {
      PayModuleLog.logDebug("MMCheckCardNumTask", "CheckCardNum: card number is null!");
      return null;
    }
    // TreeMap keeps its keys in sorted order, so the map iterates in a fixed key order when it is
    // signed.
    TreeMap params = new TreeMap();
    params.put("user_id", userId);
    params.put("app_key", DeviceUtil.getAppKey(context));
    params.put("access_token", accessToken);
    // Only the card number goes to the helper, with null for the other two arguments. quick_info
    // is added only when the helper returns a non-empty string.
    String quickInfo = QuickPayUtil.buildQuickPayParams(context, null, cardNumber, null);
    if (!TextUtils.isEmpty(quickInfo)) {
      params.put("quick_info", quickInfo);
    }
    String riskControl = QuickPayUtil.buildDeviceInfo(context);
    PayModuleLog.logInfo("MMCheckCardNumTask", new Object[] { "riskControl=", riskControl });
    // Device info is logged in full but sent only when it is non-empty.
    if (!TextUtils.isEmpty(riskControl)) {
      params.put("risk_control", riskControl);
    }
    String signedParams = DeviceUtil.signAndBuildQuery(params, DeviceUtil.getSecret(context));
    // Only the key names are logged here, not their values.
    PayModuleLog.logInfo("MMCheckCardNumTask", new Object[] { "params=", params.keySet() });
    if (isEncrypted())
    {
      // The signed params are encrypted with a fresh key, which is sent encrypted as "k".
      key = DeviceUtil.generateKey();
      String encryptedData = EncryptUtil.encryptDes(signedParams, key);
      String encryptedKey = CryptoManager.getInstance().encrypt(key);
      // The plain map is dropped, so the returned map holds only k and d and the plain fields
      // travel inside the encrypted data.
      params = new TreeMap();
      params.put("k", encryptedKey);
      params.put("d", encryptedData);
      PayModuleLog.logInfo("MMCheckCardNumTask", new Object[] { getUrl(), "?k=", encryptedKey, "&d=", encryptedData });
    }
    return params;
  }
  
  /**
   * A null reply gives null. A reply without error_code gets -1, so it never counts as success.
   */
  public CheckCardNumResult buildResult(JsonObject json)
  {
    if (json != null)
    {
      CheckCardNumResult result = new CheckCardNumResult();
      result.setErrorCode(json.optInt("error_code", -1));
      result.setErrorMessage(json.optString("error"));
      // The server message may come under either error or error_msg; error wins when both are
      // present.
      if (TextUtils.isEmpty(result.getErrorMessage())) {
        result.setErrorMessage(json.optString("error_msg"));
      }
      // On failure bankCard stays null, so callers should check isSuccess before reading it.
      if (result.isSuccess()) {
        result.parseBankCard(json);
      }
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
    return buildCheckCardParams(context, args);
  }
  
  @Override
  public String getCachedResult(Context context, String... args)
  {
    return null;
  }
  
  @Override
  public String getUrl()
  {
    return "https://api.example/bankpay/query_card_no.json";
  }
  
  @Override
  public boolean isEncrypted()
  {
    return true;
  }
  
  public static class CheckCardNumResult
  {
    public BankCardInfo bankCard;
    public String errorMessage;
    /**
     * Starts at -1, so a result that was never filled in reports isSuccess as false.
     */
    public int errorCode = -1;
    
    public BankCardInfo getBankCard()
    {
      return this.bankCard;
    }
    
    public int getErrorCode()
    {
      return this.errorCode;
    }
    
    public String getErrorMessage()
    {
      return this.errorMessage;
    }
    
    public boolean isSuccess()
    {
      return this.errorCode == 0;
    }
    
    /**
     * Always replaces bankCard with a new BankCardInfo first. If cardtype or channel_type is empty
     * it returns false, and getBankCard then yields an object with none of these fields set;
     * buildResult ignores the return value.
     */
    private boolean parseBankCard(JsonObject json)
    {
      this.bankCard = new BankCardInfo();
      String cardType = json.optString("cardtype");
      String channelType = json.optString("channel_type");
      if ((TextUtils.isEmpty(cardType)) || (TextUtils.isEmpty(channelType))) {
        return false;
      }
      this.bankCard.setBankName(json.optString("bank"));
      this.bankCard.setBankType(json.optString("bank_type"));
      String cardNo = json.optString("card_no");
      this.bankCard.setCardLastNo(json.optString("cardlastno"));
      this.bankCard.setCardNumber(cardNo);
      // Fall back to the last four digits of the card number.
      if ((TextUtils.isEmpty(this.bankCard.getCardLastNo())) && (!TextUtils.isEmpty(cardNo))) {
        // Example: card_no "1234567890123456" with cardlastno absent gives "3456".
        this.bankCard.setCardLastNo(cardNo.substring(cardNo.length() - 4));
      }
      // If max_money is absent, the limit becomes Long.MAX_VALUE.
      this.bankCard.setMaxLimit(json.optLong("max_money", Long.MAX_VALUE));
      this.bankCard.setCardType(cardType);
      this.bankCard.setChannelType(channelType);
      this.bankCard.setActive(json.optInt("active"));
      this.bankCard.setHighRisk(json.optInt("highrisk"));
      this.bankCard.setSubBankCode(json.optString("sub_bank_code"));
      this.bankCard.setUiFields(json.optJSONArray("ui_fields"));
      PayModuleLog.logInfo("MMCheckCardNumTask", new Object[] { "@CheckCard: ", this.bankCard.toString() });
      return true;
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
