/*
 * Builds a per-user configuration request and turns its JSON reply into a UserConfig. buildParams
 * gathers the user id, login cookies, a timestamp, the encrypted blobs from buildQuickInfo and
 * buildRiskControl, and device fields into a key-sorted map, then signs it. Because shouldSign
 * returns true, it then replaces that map with a DES-encrypted payload "d" and its encrypted key
 * "k". BaseHttpTask reaches this code through getParams and parseResponse, which forward to
 * buildParams and parseResult. parseResult keeps default settings unless error_code is 0 and the
 * matching switch block is present.
 */
package com.qihoo.gamecenter.sdk.support.popup;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import app.json.JsonException;
import app.json.JsonObject;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import java.util.Map;
import java.util.TreeMap;

public class UserConfigTask extends BaseHttpTask
{
  public UserConfigTask(Context context, BaseHttpTask.Callback callback)
  {
    super(context, callback, true);
  }

  /**
   * Returns null when the first argument is empty or CookieStore returns no cookie array.
   * Otherwise the returned map holds only k and d, because shouldSign is always true here.
   */
  public Map buildParams(Context context, String... args)
  {
    String userId = getArg(0, args);
    if (TextUtils.isEmpty(userId))
      return null;
    // A TreeMap keeps its keys sorted, so the query handed to buildSignedParams lists the fields
    // in the same order on every call, for example app_key before brand before m2.
    TreeMap params = new TreeMap();
    String[] cookies = CookieStore.getCookies();
    if (cookies == null)
      return null;
    // Only the text after the first two characters of each cookie is sent. An empty cookie leaves
    // its key out of the map.
    if (!TextUtils.isEmpty(cookies[0]))
      params.put("qcookie", cookies[0].substring(2));
    if (!TextUtils.isEmpty(cookies[1]))
      params.put("tcookie", cookies[1].substring(2));
    params.put("user_id", userId);
    params.put("app_key", DeviceUtil.getAppKey(context));
    String time = String.valueOf(System.currentTimeMillis());
    params.put("t", time);
    String quickInfo = buildQuickInfo(context);
    SdkLog.debug("MGUserConfigTask", new Object[] { "quickInfo=", quickInfo });
    if (!TextUtils.isEmpty(quickInfo))
      params.put("quick_info", quickInfo);
    String riskControl = buildRiskControl(context);
    SdkLog.debug("MGUserConfigTask", new Object[] { "riskControl=", riskControl });
    if (!TextUtils.isEmpty(riskControl))
      params.put("risk_control", riskControl);
    try
    {
      String qdasM2 = QhOaidUtils.getQdasM2(context);
      CommonLog.logDebug("qh_oaid", "78qdasM2=", qdasM2);
      String oaid = QhOaidUtils.getOaidFromSdk();
      CommonLog.logDebug("qh_oaid", "78oadi=", oaid);
      // A null or empty id is sent as an empty string, so the qdas_m2 and oaid keys are present
      // even when no value is known.
      params.put("qdas_m2", TextUtils.isEmpty(qdasM2) ? "" : qdasM2);
      params.put("oaid", TextUtils.isEmpty(oaid) ? "" : oaid);
      params.put("brand", android.os.Build.BRAND);
      params.put("model", android.os.Build.MODEL);
      params.put("os_version", android.os.Build.VERSION.RELEASE);
      params.put("m2", DeviceUtil.getM2(context));
      CommonLog.logDebug("qh_oaid", "m2:" + DeviceUtil.getM2(context));
      CommonLog.logDebug("qh_oaid", "brand:" + android.os.Build.BRAND);
      CommonLog.logDebug("qh_oaid", "model:" + android.os.Build.MODEL);
      CommonLog.logDebug("qh_oaid", "os_version:" + android.os.Build.VERSION.RELEASE);
    }
    catch (Exception e)
    {
      // device fields are optional; the request goes on without them
    }
    // The signed query covers every field gathered so far, signed with the key from getSignKey.
    String query = DeviceUtil.buildSignedParams(params, DeviceUtil.getSignKey(context));
    if (shouldSign())
    {
      // A fresh key is generated on each call and kept in the inherited cryptKey field. The query
      // is DES-encrypted with that key, and the key itself is encrypted by CryptoManager, so both
      // travel together as k and d.
      cryptKey = DeviceUtil.generateKey();
      String data = EncryptUtil.encryptDes(query, cryptKey);
      String key = CryptoManager.getInstance().encrypt(cryptKey);
      // The plain field map is discarded; only the encrypted pair is returned.
      params = new TreeMap();
      params.put("k", key);
      params.put("d", data);
      SdkLog.debug("MGUserConfigTask", new Object[] { getUrl(), "?k=", key, "&d=", data });
    }
    return params;
  }

  /**
   * Returns null only for null input. A missing error_code is read as -1, and any value other than
   * 0 leaves every setting at the defaults below, which equal UserConfig's own field defaults. The
   * reply text is still stored.
   */
  public UserConfig parseResult(JsonObject json)
  {
    if (json == null)
      return null;
    String bbsUrl = "";
    int errorCode = json.optInt("error_code", -1);
    int creditVerifyAmount = 20000;
    boolean showMessage = true;
    int messageMinInterval = 600000;
    int messageMaxInterval = 900000;
    boolean showMemoryClear = true;
    boolean showPayService = true;
    boolean showBBS = true;
    boolean mobilePwdLimit = false;
    int hasMobilePwd = 0;
    int hasQcoinPwd = 0;
    if (errorCode == 0)
    {
      creditVerifyAmount = json.optInt("credit_verify_amount", 20000);
      SdkLog.debug("MGUserConfigTask", "credit_verify_amount:" + creditVerifyAmount);
      JsonObject moduleConfig = json.optJSONObject("module_config");
      // A missing module_config or switch object leaves every switch-driven setting at its
      // default.
      JsonObject switches = moduleConfig != null ? moduleConfig.optJSONObject("switch") : null;
      if (switches != null)
      {
        JsonObject message = switches.optJSONObject("message");
        if (message != null)
        {
          // is_on must be exactly 1. The intervals are multiplied by 1000, so a min_interval of
          // 600 gives 600000, the same as the default. A message block without an interval key
          // sets that interval to 0 instead of keeping the default.
          showMessage = message.optInt("is_on") == 1;
          messageMinInterval = message.optInt("min_interval") * 1000;
          messageMaxInterval = message.optInt("max_interval") * 1000;
        }
        JsonObject memoryClear = switches.optJSONObject("memory_clear");
        // A missing memory_clear or customer_service block keeps that feature shown. A present
        // block shows it only when its is_on equals 1.
        showMemoryClear = memoryClear == null || memoryClear.optInt("is_on") == 1;
        JsonObject customerService = switches.optJSONObject("customer_service");
        showPayService = customerService == null || customerService.optInt("is_on") == 1;
        JsonObject forum = switches.optJSONObject("forum");
        if (forum != null)
        {
          showBBS = forum.optInt("is_on") == 1;
          bbsUrl = forum.optString("url");
          // the forum stays hidden without a url
          if (showBBS && TextUtils.isEmpty(bbsUrl))
            showBBS = false;
        }
        JsonObject mobilePwd = switches.optJSONObject("mobilepwd");
        if (mobilePwd != null)
        {
          // Only limit_switch equal to 1 turns the limit on. hasmobilepwd and hasqcoinpwd are
          // stored as raw ints.
          mobilePwdLimit = mobilePwd.optInt("limit_switch") == 1;
          hasMobilePwd = mobilePwd.optInt("hasmobilepwd");
          hasQcoinPwd = mobilePwd.optInt("hasqcoinpwd");
        }
      }
    }
    SdkLog.debug("MGUserConfigTask", "showMessage=", showMessage);
    SdkLog.debug("MGUserConfigTask", "showMemoryClear=", showMemoryClear);
    SdkLog.debug("MGUserConfigTask", "showPayService=", showPayService);
    SdkLog.debug("MGUserConfigTask", "showBBS=", showBBS);
    SdkLog.debug("MGUserConfigTask", "bbsUrl=", bbsUrl);
    SdkLog.debug("MGUserConfigTask", "messageMinInterval=", messageMinInterval);
    SdkLog.debug("MGUserConfigTask", "messageMaxInterval=", messageMaxInterval);
    UserConfig userConfig = new UserConfig();
    userConfig.setErrorCode(errorCode);
    // The whole reply text is kept alongside the mapped fields.
    userConfig.setResponseJson(json.toString());
    userConfig.setShowMessage(showMessage);
    userConfig.setMessageMinInterval(messageMinInterval);
    userConfig.setMessageMaxInterval(messageMaxInterval);
    userConfig.setShowMemoryClear(showMemoryClear);
    userConfig.setShowPayService(showPayService);
    userConfig.setShowBBS(showBBS);
    userConfig.setBbsUrl(bbsUrl);
    userConfig.setHasMobilePwd(hasMobilePwd);
    userConfig.setMobilePwdLimit(mobilePwdLimit);
    userConfig.setCreditVerifyAmount(creditVerifyAmount);
    userConfig.setHasQcoinPwd(hasQcoinPwd);
    return userConfig;
  }

  @Override
  public Object parseResponse(JsonObject json)
  {
    return parseResult(json);
  }

  @Override
  public Map getParams(Context context, String... args)
  {
    return buildParams(context, args);
  }

  /**
   * Puts did (the device id passed through CryptoUtils.encode) and m2 into a JSON object, leaving
   * out either one when it is empty, and returns the text encrypted by CryptoManager. When both
   * are empty, an empty object is encrypted.
   */
  public static String buildQuickInfo(Context context)
  {
    JsonObject json = new JsonObject();
    String did = CryptoUtils.encode(DeviceUtil.getDeviceId(context));
    SdkLog.debug("MGUserConfigTask", new Object[] { "did=", did });
    String m2 = DeviceUtil.getM2(context);
    SdkLog.debug("MGUserConfigTask", new Object[] { "m2=", m2 });
    try
    {
      if (!TextUtils.isEmpty(did))
        json.put("did", did);
      if (!TextUtils.isEmpty(m2))
        json.put("m2", m2);
    }
    catch (JsonException e)
    {
      // A failed put is only logged, and whatever the object holds so far is still encrypted.
      SdkLog.warn("MGUserConfigTask", new Object[] { e.toString() });
    }
    String quickInfo = json.toString();
    SdkLog.debug("MGUserConfigTask", new Object[] { "quickInfo=", quickInfo });
    return CryptoManager.getInstance().encrypt(quickInfo);
  }

  /**
   * Collects IMSI, MAC and phone number into a JSON object, leaving out any that are empty, and
   * returns its text encrypted by CryptoManager.
   */
  public static String buildRiskControl(Context context)
  {
    JsonObject json = new JsonObject();
    String imsi = DeviceUtil.getImsi(context);
    String mac = DeviceUtil.getMac(context);
    String mobileNum = DeviceUtil.getMobileNumber(context);
    Location location = new Location("");
    String latitude = null;
    String longitude = null;
    String time = null;
    if (!TextUtils.isEmpty(location.getProvider()))
    {
      SdkLog.debug("MGUserConfigTask", new Object[] { "loc=", location.toString() });
      latitude = String.valueOf(location.getLatitude());
      longitude = String.valueOf(location.getLongitude());
      time = String.valueOf(location.getTime());
    }
    try
    {
      if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
      {
        String position = latitude + "|" + longitude + "|" + time;
        // The combined latitude|longitude|time text is cut to its first 64 characters.
        json.put("position", position.length() > 64 ? position.substring(0, 64) : position);
      }
      if (!TextUtils.isEmpty(imsi))
        json.put("imsi", imsi);
      if (!TextUtils.isEmpty(mac))
        json.put("mac", mac);
      if (!TextUtils.isEmpty(mobileNum))
        json.put("mobile_num", mobileNum);
    }
    catch (JsonException e)
    {
      SdkLog.error("MGUserConfigTask", new Object[] { e.toString() });
    }
    return CryptoManager.getInstance().encrypt(json.toString());
  }

  @Override
  public String getUrl()
  {
    return "https://mpay.mgame.360.cn/mobile/user_config_v3";
  }

  /**
   * No body text is supplied; all request data goes through getParams.
   */
  @Override
  public String getBody(Context context, String... args)
  {
    return null;
  }

  /**
   * Always true, so buildParams always swaps the field map for the encrypted k and d pair.
   */
  @Override
  public boolean shouldSign()
  {
    return true;
  }

  /**
   * Public fields with getters and setters. errorCode and bbsUrl have setters but no getters, so
   * they are read through the fields.
   */
  public static class UserConfig
  {
    public int creditVerifyAmount = 20000;
    public int errorCode = -1;
    public int hasMobilePwd = 0;
    public int hasQcoinPwd = 0;

    public boolean mobilePwdLimit = false;
    /**
     * Milliseconds: 600000 is 10 minutes and 900000 is 15.
     */
    public int messageMinInterval = 600000;
    public int messageMaxInterval = 900000;
    public boolean showBBS = true;
    public boolean showMemoryClear = true;
    public boolean showMessage = true;
    public boolean showPayService = true;

    public String responseJson = "";
    public String bbsUrl = "";

    public int getCreditVerifyAmount()
    {
      return this.creditVerifyAmount;
    }

    public int getHasMobilePwd()
    {
      return this.hasMobilePwd;
    }

    public int getHasQcoinPwd()
    {
      return this.hasQcoinPwd;
    }

    public int getMessageMaxInterval()
    {
      return this.messageMaxInterval;
    }

    public int getMessageMinInterval()
    {
      return this.messageMinInterval;
    }

    public String getResponseJson()
    {
      return this.responseJson;
    }

    public boolean isMobilePwdLimit()
    {
      return this.mobilePwdLimit;
    }

    public boolean isShowBBS()
    {
      return this.showBBS;
    }

    public boolean isShowMemoryClear()
    {
      return this.showMemoryClear;
    }

    public boolean isShowMessage()
    {
      return this.showMessage;
    }

    public boolean isShowPayService()
    {
      return this.showPayService;
    }

    public void setBbsUrl(String bbsUrl)
    {
      this.bbsUrl = bbsUrl;
    }

    public void setCreditVerifyAmount(int creditVerifyAmount)
    {
      this.creditVerifyAmount = creditVerifyAmount;
    }

    public void setErrorCode(int errorCode)
    {
      this.errorCode = errorCode;
    }

    public void setHasMobilePwd(int hasMobilePwd)
    {
      this.hasMobilePwd = hasMobilePwd;
    }

    public void setHasQcoinPwd(int hasQcoinPwd)
    {
      this.hasQcoinPwd = hasQcoinPwd;
    }

    public void setMessageMaxInterval(int messageMaxInterval)
    {
      this.messageMaxInterval = messageMaxInterval;
    }

    public void setMessageMinInterval(int messageMinInterval)
    {
      this.messageMinInterval = messageMinInterval;
    }

    public void setMobilePwdLimit(boolean mobilePwdLimit)
    {
      this.mobilePwdLimit = mobilePwdLimit;
    }

    public void setResponseJson(String responseJson)
    {
      this.responseJson = responseJson;
    }

    public void setShowBBS(boolean showBBS)
    {
      this.showBBS = showBBS;
    }

    public void setShowMemoryClear(boolean showMemoryClear)
    {
      this.showMemoryClear = showMemoryClear;
    }

    public void setShowMessage(boolean showMessage)
    {
      this.showMessage = showMessage;
    }

    public void setShowPayService(boolean showPayService)
    {
      this.showPayService = showPayService;
    }
  }
}
