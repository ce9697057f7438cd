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
  public CheckCardNumTask(Context paramContext, BaseHttpTask.Callback paramCallback)
  {
    super(paramContext, paramCallback, true);
  }
  
  private Map buildCheckCardParams(Context paramContext, String... paramVarArgs)
  {
    String str1 = getParam(0, paramVarArgs);
    if (TextUtils.isEmpty(str1))
    {
      PayModuleLog.logDebug("MMCheckCardNumTask", "CheckCardNum: userId is null!");
      return null;
    }
    String str2 = getParam(1, paramVarArgs);
    if (TextUtils.isEmpty(str2))
    {
      PayModuleLog.logDebug("MMCheckCardNumTask", "CheckCardNum: access token is null!");
      return null;
    }
    String cardNumber = getParam(2, paramVarArgs);
    if (TextUtils.isEmpty(cardNumber))
    {
      PayModuleLog.logDebug("MMCheckCardNumTask", "CheckCardNum: card number is null!");
      return null;
    }
    TreeMap localTreeMap = new TreeMap();
    localTreeMap.put("user_id", str1);
    localTreeMap.put("app_key", DeviceUtil.getAppKey(paramContext));
    localTreeMap.put("access_token", str2);
    String quickInfo = QuickPayUtil.buildQuickPayParams(paramContext, null, cardNumber, null);
    if (!TextUtils.isEmpty(quickInfo)) {
      localTreeMap.put("quick_info", quickInfo);
    }
    String riskControl = QuickPayUtil.buildDeviceInfo(paramContext);
    PayModuleLog.logInfo("MMCheckCardNumTask", new Object[] { "riskControl=", riskControl });
    if (!TextUtils.isEmpty(riskControl)) {
      localTreeMap.put("risk_control", riskControl);
    }
    String signedParams = DeviceUtil.buildSign(localTreeMap, DeviceUtil.getSecret(paramContext));
    PayModuleLog.logInfo("MMCheckCardNumTask", new Object[] { "params=", localTreeMap.keySet() });
    if (isEncrypted())
    {
      // The signed params are encrypted with a fresh key, which is sent encrypted as "k".
      key = DeviceUtil.generateKey();
      String encryptedData = EncryptUtil.encryptDes(signedParams, key);
      String encryptedKey = CryptoManager.getInstance().encrypt(key);
      localTreeMap = new TreeMap();
      localTreeMap.put("k", encryptedKey);
      localTreeMap.put("d", encryptedData);
      PayModuleLog.logInfo("MMCheckCardNumTask", new Object[] { getUrl(), "?k=", encryptedKey, "&d=", encryptedData });
    }
    return localTreeMap;
  }
  
  public CheckCardNumResult buildResult(JsonObject paramJsonObject)
  {
    if (paramJsonObject != null)
    {
      CheckCardNumResult localCheckCardNumResult = new CheckCardNumResult();
      localCheckCardNumResult.setErrorCode(paramJsonObject.optInt("error_code", -1));
      localCheckCardNumResult.setErrorMessage(paramJsonObject.optString("error"));
      if (TextUtils.isEmpty(localCheckCardNumResult.getErrorMessage())) {
        localCheckCardNumResult.setErrorMessage(paramJsonObject.optString("error_msg"));
      }
      if (localCheckCardNumResult.isSuccess()) {
        localCheckCardNumResult.parseBankCard(paramJsonObject);
      }
      return localCheckCardNumResult;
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
    return buildCheckCardParams(paramContext, paramVarArgs);
  }
  
  @Override
  public String getCachedResult(Context paramContext, String... paramVarArgs)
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
    
    private boolean parseBankCard(JsonObject paramJsonObject)
    {
      this.bankCard = new BankCardInfo();
      String str1 = paramJsonObject.optString("cardtype");
      String str2 = paramJsonObject.optString("channel_type");
      if ((TextUtils.isEmpty(str1)) || (TextUtils.isEmpty(str2))) {
        return false;
      }
      this.bankCard.setBankName(paramJsonObject.optString("bank"));
      this.bankCard.setBankType(paramJsonObject.optString("bank_type"));
      String str3 = paramJsonObject.optString("card_no");
      this.bankCard.setCardLastNo(paramJsonObject.optString("cardlastno"));
      this.bankCard.setCardNumber(str3);
      // Fall back to the last four digits of the card number.
      if ((TextUtils.isEmpty(this.bankCard.getCardLastNo())) && (!TextUtils.isEmpty(str3))) {
        this.bankCard.setCardLastNo(str3.substring(str3.length() - 4));
      }
      this.bankCard.setMaxLimit(paramJsonObject.optLong("max_money", Long.MAX_VALUE));
      this.bankCard.setCardType(str1);
      this.bankCard.setChannelType(str2);
      this.bankCard.setActive(paramJsonObject.optInt("active"));
      this.bankCard.setHighRisk(paramJsonObject.optInt("highrisk"));
      this.bankCard.setSubBankCode(paramJsonObject.optString("sub_bank_code"));
      this.bankCard.setUiFields(paramJsonObject.optJSONArray("ui_fields"));
      PayModuleLog.logInfo("MMCheckCardNumTask", new Object[] { "@CheckCard: ", this.bankCard.toString() });
      return true;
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
