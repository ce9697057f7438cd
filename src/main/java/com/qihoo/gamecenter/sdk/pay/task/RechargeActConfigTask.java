/*
 * Requests a recharge-activity configuration and parses it into a RechargeActConfigResult that
 * holds ad slots and rebate tiers. The BaseHttpTask overrides route to buildParams for the request
 * body and parseResponse for the reply. buildParams needs a user id, an access token and a type,
 * in that order. It signs them with the app secret and, because needEncrypt is always true,
 * replaces the map with an encrypted k/d pair. parseResponse fills the result's nested arrays
 * element by element through the static setter and getter helpers.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import app.json.JsonArray;
import app.json.JsonObject;
import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;

import java.util.Map;
import java.util.TreeMap;

public class RechargeActConfigTask extends BaseHttpTask {
	private static final String URL = "https://api.example/act/get_config.json";
	
	
	public RechargeActConfigTask(Context context, Callback callback) {
		super(context, callback, true);
	}
	
	@Override
	public Object parseResult(JsonObject httpResp) {
		return parseResponse(httpResp);
	}
	@Override
	public Map getParams(Context context, String... args) {
		return buildParams(context, args);
	}
	@Override
	public String getUrl() {
		return URL;
	}
	@Override
	public String getQueryString(Context context, String... params) {
		// Returns null, so this task supplies no query string; all request data travels in the map
		// from getParams.
		return null;
	}
	
	@Override
	public boolean needEncrypt() {
		return true;
	}
	
	//构建参数
	public Map buildParams(Context context, String... args) {
		// The arguments are positional: index 0 is the user id, 1 is the access token and 2 is the
		// type. If any one is empty, the method logs it and returns null without building a
		// request.
		String userId = getArg(0, args);
		if (TextUtils.isEmpty(userId)) {
			PayModuleLog.logDebug("GetRechargeActConfigTask",
					"GetRechargeActConfigTask: userId is null!");
			return null;
		}
		String accessToken = getArg(1, args);
		if (TextUtils.isEmpty(accessToken)) {
			PayModuleLog.logDebug("GetRechargeActConfigTask",
					"GetRechargeActConfigTask: access token is null!");
			return null;
		}
		String type = getArg(2, args);
		if (TextUtils.isEmpty(type)) {
			PayModuleLog.logDebug("GetRechargeActConfigTask",
					"GetRechargeActConfigTask: type is null!");
			return null;
		}

		// TreeMap keeps the keys in sorted order when buildSignedParams reads them.
		Map params = new TreeMap<String, String>();
		params.put("user_id", userId);
		params.put("app_key", DeviceUtil.getAppKey(context));
		params.put("access_token", accessToken);
		params.put("type", type);
		String sig = DeviceUtil.buildSignedParams(params, DeviceUtil.getAppSecret(context));

		if (needEncrypt()) {
			// A new DES key is made for each call and kept in the inherited encryptKey field. The
			// key itself is sent encrypted by CryptoManager as "k", and the signed string is sent
			// DES-encrypted as "d".
			encryptKey = DeviceUtil.generateKey();
			String encryptedData = EncryptUtil.encryptDes(sig, encryptKey);
			String encryptedKey = CryptoManager.getInstance().encrypt(encryptKey);
			// The map is replaced, so the plaintext user id, token and type are not sent alongside
			// k and d.
			params = new TreeMap<String, String>();
			params.put("k", encryptedKey);
			params.put("d", encryptedData);
			PayModuleLog.logInfo(
					"GetRechargeActConfigTask",
					getUrl(),
					"?k=",
					encryptedKey,
					"&d=",
					encryptedData);
		}
		return params;
	}

	//解析数据
	public RechargeActConfigResult parseResponse(JsonObject result) {
		// A null response gives null. Otherwise a result is always returned, even for a server
		// error. A missing error_code becomes -1, so isSuccess is false and no data is parsed.
		if (result != null) {
			PayModuleLog.logInfo("GetRechargeActConfigTask",
					"getHttpResp remoteContent=" + result.toString());
			RechargeActConfigResult paramsResult = new RechargeActConfigResult();
			 RechargeActConfigResult.setErrorCode(paramsResult,result.optInt("error_code", -1));
			 RechargeActConfigResult.setErrorMsg(paramsResult,result.optString("error_msg"));
			 if(paramsResult.isSuccess()){
				 JsonObject data =result.optJSONObject("data") ;
				 if(data!=null){
					 
					JsonArray adJa = data.optJSONArray("ad");
					if (adJa != null) {
						// The array is sized from the JSON length, and each slot is created before
						// its setters run. If an element fails to load, the exception is logged,
						// earlier slots keep their values, and later slots stay null.
						RechargeActConfigResult.setAds(paramsResult,new AdItem[adJa.length()]);
						try {
							for (int i = 0; i < adJa.length(); i++) {
								RechargeActConfigResult.getAds(paramsResult)[i] = new AdItem();
								JsonObject adJb = adJa.getJSONObject(i);
								AdItem.setBeginTime( RechargeActConfigResult.getAds(paramsResult)[i],adJb.optString("begin_time")) ;
								AdItem.setEndTime(RechargeActConfigResult.getAds(paramsResult)[i] , adJb.optString("end_time"));
								AdItem.setPic(RechargeActConfigResult.getAds(paramsResult)[i] ,adJb.optString("pic"));
								AdItem.setUrl(RechargeActConfigResult.getAds(paramsResult)[i],adJb.optString("url"));
							}
						} catch (Exception e) {
							PayModuleLog.logError("GetRechargeActConfigTask",
									e.toString());
						}
					}
				    // The time is read whenever "data" is present, whether or not a recharge block
				    // follows.
				    RechargeActConfigResult.setTime(paramsResult, data.optString("time"));
					JsonObject rechargeJb = data.optJSONObject("recharge");
					if (rechargeJb != null) {
						RechargeActConfigResult.setId(paramsResult,rechargeJb.optString("id")) ;
						RechargeActConfigResult.setBeginTime(paramsResult,rechargeJb.optString("begin_time"));
						RechargeActConfigResult.setEndTime(paramsResult,rechargeJb.optString("end_time"));
						RechargeActConfigResult.setEndType(paramsResult,rechargeJb.optString("end_type"));
						RechargeActConfigResult.setCountdownText(paramsResult,rechargeJb.optString("countdown_text"));
						RechargeActConfigResult.setRebateType(paramsResult,rechargeJb.optString("rebate_type"));
						JsonArray rebatesJa = rechargeJb.optJSONArray("rebates");
						if (rebatesJa != null) {
							RechargeActConfigResult.setRebates(paramsResult,new Rebate[rebatesJa.length()]);
							try {
								for (int i = 0; i < rebatesJa.length(); i++) {
									RechargeActConfigResult.getRebates(paramsResult)[i] = new Rebate();
									JsonObject rebateJb = rebatesJa.getJSONObject(i);
									Rebate.setBeginAmount(RechargeActConfigResult.getRebates(paramsResult)[i], rebateJb.optString("begin_amount"));
								
									String endAmount = rebateJb.optString("end_amount");
									// An end amount of null or "0" is turned into "99999", which
									// gives the tier an open upper bound. For example, begin 100
									// and end 0 is stored as 100 to 99999.
									if (endAmount == null|| endAmount.equals("0")) {
										endAmount = "99999";
									}
									Rebate.setEndAmount( RechargeActConfigResult.getRebates(paramsResult)[i],endAmount);
									Rebate.setRebateNum(RechargeActConfigResult.getRebates(paramsResult)[i],rebateJb.optString("rebate_num"));
								}
							} catch (Exception e) {
								PayModuleLog
										.logError("GetRechargeActConfigTask",e.toString());
							}
						}

					}
				 }
			 }
			 return paramsResult;
			
		}
		return null;
	}
    //充值赠送金币返回数据结构
	public static class RechargeActConfigResult {
		/**
		 * Stays 0 until setErrorCode runs, and 0 is what isSuccess treats as success.
		 */
		private int errorCode;
        private String errorMsg;    
        private Rebate[] rebates;
        private String id;
        private String beginTime;
        private String endTime;
        private String endType;
        private String countdownText;
        private String rebateType;
        private String time;
        private AdItem[] ads;
		public Rebate[] getRebates() {
			return rebates;
		}
		public AdItem[] getAds() {
			return ads;
		}
		public String getId() {
			return id;
		}
		/**
		 * Same value as getId.
		 */
		public String getActId() {
			return id;
		}
		public String getTime() {
			return time;
		}
		public String getBeginTime() {
			return beginTime;
		}
		public String getEndTime() {
			return endTime;
		}
		public String getEndType() {
			return endType;
		}
		public String getCountdownText() {
			return countdownText;
		}
		public boolean isSuccess() {
			return errorCode == 0;
		}
		public void setId(String id) {
			this.id = id;
		}
		/**
		 * These static helpers assign a field on the given instance and return the assigned value;
		 * parseResponse fills results only through them.
		 */
		public static int setErrorCode(RechargeActConfigResult rechargeActConfigResult,int errorCode) {
			rechargeActConfigResult.errorCode = errorCode;
			return errorCode;
		}
		public static String setErrorMsg(RechargeActConfigResult rechargeActConfigResult,String errorMsg) {
			rechargeActConfigResult.errorMsg = errorMsg;
			return errorMsg;
		}
		
		public static AdItem[] setAds(
				RechargeActConfigResult rechargeActConfigResult, AdItem[] adItems) {
			rechargeActConfigResult.ads = adItems;
			return adItems;
		}
		
		public static String setId(
				RechargeActConfigResult rechargeActConfigResult, String id) {
			rechargeActConfigResult.id = id;
			return id;
		}
		public static String setTime(
				RechargeActConfigResult rechargeActConfigResult, String time) {
			rechargeActConfigResult.time = time;
			return time;
		}
		public static String setBeginTime(
				RechargeActConfigResult rechargeActConfigResult, String beginTime) {
			rechargeActConfigResult.beginTime = beginTime;
			return beginTime;
		}
		public static String setEndTime(
				RechargeActConfigResult rechargeActConfigResult, String endTime) {
			rechargeActConfigResult.endTime = endTime;
			return endTime;
		}
		public static String setEndType(
				RechargeActConfigResult rechargeActConfigResult, String endType) {
			rechargeActConfigResult.endType = endType;
			return endType;
		}
		public static String setCountdownText(
				RechargeActConfigResult rechargeActConfigResult, String countdownText) {
			rechargeActConfigResult.countdownText = countdownText;
			return countdownText;
		}
		public static String setRebateType(
				RechargeActConfigResult rechargeActConfigResult, String rebateType) {
			rechargeActConfigResult.rebateType = rebateType;
			return rebateType;
		}
		public static Rebate[] setRebates(
				RechargeActConfigResult rechargeActConfigResult, Rebate[] rebates) {
			rechargeActConfigResult.rebates = rebates;
			return rebates;
		}
		
		public static Rebate[] getRebates(RechargeActConfigResult rechargeActConfigResult) {
			return rechargeActConfigResult.rebates;
		}
		
		public static AdItem[] getAds(RechargeActConfigResult rechargeActConfigResult) {
			return rechargeActConfigResult.ads;
		}
		
		
	}
	
	//充值赠送公式
	public class Rebate {
		/**
		 * One rebate tier as received from the server, kept as strings; endAmount may hold the
		 * "99999" substitute.
		 */
		private String beginAmount;
		private String endAmount;
		private String rebateNum;
		public String getBeginAmount() {
			return beginAmount;
		}
		public String getEndAmount() {
			return endAmount;
		}
		public String getRebateNum() {
			return rebateNum;
		}
		public static String setBeginAmount(Rebate rebate,String beginAmount) {
			rebate.beginAmount = beginAmount;
			return beginAmount;
		}
		public static String setEndAmount(Rebate rebate,String endAmount) {
			rebate.endAmount = endAmount;
			return endAmount;
		}
		public static String setRebateNum(Rebate rebate,String rebateNum) {
			rebate.rebateNum = rebateNum;
			return rebateNum;
		}
		
	}
	//广告位信息
	public class AdItem {
		/**
		 * Display window and content for one ad slot, copied as strings from the ad array.
		 */
		private String beginTime;
		private String endTime;
		private String pic;
		private String url;
		public String getPic() {
			return pic;
		}
		public String getUrl() {
			return url;
		}
		/**
		 * getPicUrl and getLinkUrl return the same fields as getPic and getUrl.
		 */
		public String getPicUrl() {
			return pic;
		}
		public String getLinkUrl() {
			return url;
		}
		public String getBeginTime() {
			return beginTime;
		}
		public String getEndTime() {
			return endTime;
		}
		public static String setBeginTime(AdItem adItem,String beginTime) {
			adItem.beginTime = beginTime;
			return beginTime;
		}
		public static String setEndTime(AdItem adItem,String endTime) {
			adItem.endTime = endTime;
			return endTime;
		}
		public static String setPic(AdItem adItem,String pic) {
			adItem.pic = pic;
			return pic;
		}
		public static String setUrl(AdItem adItem,String url) {
			adItem.url = url;
			return url;
		}
		
		
	}
}
