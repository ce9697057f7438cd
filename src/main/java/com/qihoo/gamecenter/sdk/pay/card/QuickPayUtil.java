/*
 * Builds the encrypted JSON strings that go with quick pay card requests. The 13-argument
 * buildQuickPayParams writes an encoded device id and then adds each card field only when it is
 * non-empty; the shorter builders and aliases call it with most arguments null. buildDeviceInfo
 * collects IMSI, MAC, phone number and, outside test mode, a position filled in by LocationUtil.
 * Both results pass through CryptoManager encryption before being returned.
 */
package com.qihoo.gamecenter.sdk.pay.card;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.support.utils.LocationUtil;

import app.json.JsonException;
import app.json.JsonObject;

public class QuickPayUtil {
	/**
	 * 包括设备信息积卡号信息
	 * @param context
	 * @param bindId
	 * @param cardNo
	 * @param cardExpire
	 * @param cvv2
	 * @param cardPhone
	 * @param idNo
	 * @param accName
	 * @param cardPwd
	 * @param cardType
	 * @param subBankCode
	 * @param needBind
	 * @return
	 */
	@SuppressWarnings("unused")
	public static String buildQuickPayParams(Context context, String bindId,
			String cardNo, String cardExpire, String cvv2, String cardPhone,
			String idNo, String accName, String cardPwd, String cardType,
			String subBankCode, String needBind) {
		// Passes pCompatible false, so a bind id is sent under bind_id.
		return buildQuickPayParams(context,bindId,cardNo,cardExpire,cvv2,cardPhone,idNo,accName,cardPwd,cardType,subBankCode,needBind,false);
	}

	/**
	 * 包括设备信息
	 * @param context
	 * @return
	 */
	public static String buildDeviceInfo(Context context){
		return buildDeviceInfo(context,false);
	}

	/**
	 * Bind id, card number and card phone, with the bind id under the "bindid" key
	 */
	public static String buildCompatibleParams(Context context, String bindId,
			String cardNo, String cardPhone) {
		// The result can hold only did, bindid, card_no and card_phone.
		return buildQuickPayParams(context,bindId,cardNo,null,null,cardPhone,null,null,null,null,null,null,true);
	}

	/**
	 * Bind id and sub bank code only
	 */
	public static String buildBindIdParams(Context context, String bindId, String subBankCode) {
		// The result can hold only did, bind_id and sub_bank_code.
		return buildQuickPayParams(context,bindId,null,null,null,null,null,null,null,null,subBankCode,null,false);
	}

	/**
	 * Device id only
	 */
	public static String buildDeviceIdParams(Context context) {
		return buildQuickPayParams(context,null,null,null,null,null,null,null,null,null,null,null,false);
	}

	/**
	 * This and the following short methods are aliases that forward unchanged to the builders
	 * above.
	 */
	public static String buildQuickPayParams(Context context) {
		return buildDeviceIdParams(context);
	}

	public static String getQuickInfo(Context context) {
		return buildDeviceIdParams(context);
	}

	public static String buildQuickPayParams(Context context, String bindId, String cardNo, String cardPhone) {
		return buildCompatibleParams(context, bindId, cardNo, cardPhone);
	}

	public static String buildBindCardQuickInfo(Context context, String bindId, String subBankCode) {
		return buildBindIdParams(context, bindId, subBankCode);
	}

	public static String getRiskControlInfo(Context context) {
		return buildDeviceInfo(context);
	}

	public static String buildQuickPayParams(Context context, String bindId,
			String cardNo, String cardExpire, String cvv2, String cardPhone,
			String idNo, String accName, String cardPwd, String cardType,
			String subBankCode, String needBind, boolean pCompatible) {
		JsonObject json = new JsonObject();
		// When the encoded device id is empty no key at all is added, yet the empty object is
		// still encrypted and returned.
		String did = CryptoUtils.encode(DeviceUtil
				.getDeviceId(context));
		PayModuleLog.logInfo("CreditUtil","did=",did);
		try {
			if (!TextUtils.isEmpty(did)) {
				json.put("did", did);
				if (!TextUtils.isEmpty(bindId)) {
					// pCompatible only switches the bind id key: bindid when true, bind_id
					// otherwise.
					if(pCompatible){
						json.put("bindid", bindId);
					} else {
						json.put("bind_id", bindId);
					}
				}
				if (!TextUtils.isEmpty(cardNo)) {
					json.put("card_no", cardNo);
				}
				if (!TextUtils.isEmpty(cardExpire)) {
					json.put("card_expire", cardExpire);
				}
				if (!(TextUtils.isEmpty(cvv2))) {
					json.put("cvv2", cvv2);
				}
				if (!(TextUtils.isEmpty(cardPhone))) {
					json.put("card_phone", cardPhone);
				}
				if (!(TextUtils.isEmpty(idNo))) {
					json.put("idno", idNo);
				}
				if (!(TextUtils.isEmpty(accName))) {
					json.put("accname", accName);
				}
				if (!(TextUtils.isEmpty(cardPwd))) {
					json.put("card_pwd", cardPwd);
				}
				if (!(TextUtils.isEmpty(cardType))) {
					json.put("cardtype", cardType);
				}
				if (!(TextUtils.isEmpty(subBankCode))) {
					json.put("sub_bank_code", subBankCode);
				}
				if (!(TextUtils.isEmpty(needBind))) {
					json.put("need_bind", needBind);
				}
			}
		} catch (JsonException e) {
			// A put failure is only logged, so the fields added before it are still encrypted and
			// returned.
			PayModuleLog.logDebug("CreditUtil",e.toString());
		}
		String quickInfo = json.toString();
		PayModuleLog.logInfo("CreditUtil","quickInfo length=",String.valueOf(quickInfo.length()));
		quickInfo = CryptoManager.getInstance().encrypt(quickInfo);
		return quickInfo;
	}

	/**
	 * pTest true skips the location lookup, so no position key is written.
	 */
	public static String buildDeviceInfo(Context context,boolean pTest){
		JsonObject json = new JsonObject();
		String imsi = DeviceUtil.getImsi(context);
		String mac = DeviceUtil.getMac(context);
		String mobile_num = DeviceUtil.getMobileNum(context);
        String lat = null;
        String lng = null;
        String time = null;
		if(!pTest){
			// Starts with an empty provider; a non-empty provider after updateLocation is taken to
			// mean a fix was filled in.
			Location loc = new Location("");
			PayModuleLog.logInfo("CreditUtil","start updateLocation");
			LocationUtil.updateLocation(context,loc);
			PayModuleLog.logInfo("CreditUtil","end updateLocation");
			if(!TextUtils.isEmpty(loc.getProvider())){
				PayModuleLog.logInfo("CreditUtil","loc=",loc.toString());
				lat = String.valueOf(loc.getLatitude());
				lng = String.valueOf(loc.getLongitude());
				time = String.valueOf(loc.getTime());
			}
		}

		try {
			if(!(TextUtils.isEmpty(lat)||TextUtils.isEmpty(lng))){
				// Latitude, longitude and fix time joined by |, cut to 64 characters; for example
				// 39.9|116.4|12345 is 16 characters and passes unchanged, while a long value can
				// lose its time part.
				String journey = lat +"|" + lng +"|"+time;
				if(journey.length()>64) {
					journey = journey.substring(0, 64);
				}
				json.put("position", journey);
			}
			if(!(TextUtils.isEmpty(imsi))){
				json.put("imsi", imsi);
			}
			if(!(TextUtils.isEmpty(mac))){
				json.put("mac", mac);
			}
			if(!(TextUtils.isEmpty(mobile_num))){
				json.put("mobile_num", mobile_num);
			}
		} catch (JsonException e) {
			PayModuleLog.logError("CreditUtil",e.toString());
		}

		String deviceInfo = json.toString();
		deviceInfo = CryptoManager.getInstance().encrypt(deviceInfo);
		return deviceInfo;
	}
}
