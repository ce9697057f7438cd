/*
 * Caches, restores and filters the list of available pay types as PayExplainItem objects.
 * savePayTypes serializes a list through buildRecordsJson and payTypeToJson into
 * SharedPreferences, under a key that depends on CookieStore.isQikuVersion(). loadCachedPayTypes
 * and getPayTypes read that same key back through parsePayTypes, which also accepts server-shaped
 * JSON. parsePayTypes keeps a last_modified stamp in PayPrefs, drops some codes in the Qiku
 * variant, and removes ZFB_DAIKOU whenever zfb is absent. buildDefaultPayTypes supplies the
 * fallback list and also acts as the allow-list when saving.
 */
package com.qihoo.gamecenter.sdk.pay.paytype;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.pay.PayExplainItem;

import app.json.JsonArray;
import app.json.JsonException;
import app.json.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PayTypeUtils {

	/**
	 * 本地缓存支付方式。
	 */
	public static void savePayTypes(Context context, List payTypes) {
		// The Qiku and non-Qiku variants use separate keys, so their caches never overwrite each
		// other.
		String key = null;
		if (CookieStore.isQikuVersion()) {
		    key = "com.qihoo.gamecenter.sdk.pay.qiku.types_v105";
		} else {
		    key = "com.qihoo.gamecenter.sdk.pay.types_v105";
		}
		// The old entry is removed first. A null list, an empty list or a list that yields no JSON
		// therefore leaves no cache at all rather than a stale one.
		SharedPrefsUtil.removeKey(context, key);
		if (payTypes == null) {
		    return;
		}
		String json = buildRecordsJson(payTypes);
		if (!TextUtils.isEmpty(json)) {
			if (!CookieStore.isQikuVersion()) {
				key = "com.qihoo.gamecenter.sdk.pay.types_v105";
			} else {
				key = "com.qihoo.gamecenter.sdk.pay.qiku.types_v105";
			}
			SharedPrefsUtil.putString(context, key, json);
		}
	}
	
	/**
	 * Returns null when nothing is cached. It can also return null when the cached JSON has an
	 * empty records array.
	 */
	public static List loadCachedPayTypes(Context context,
                                          Intent intent) {
		String key = null;
        if (CookieStore.isQikuVersion()) {
            key = "com.qihoo.gamecenter.sdk.pay.qiku.types_v105";
        } else {
            key = "com.qihoo.gamecenter.sdk.pay.types_v105";
        }
        String json = SharedPrefsUtil.getString(context, key);
        if (!TextUtils.isEmpty(json)) {
            return parsePayTypes(context, json);
        }
        return null;
    }
	
	public static List getPayTypes(Context context,
                                   Intent intent) {
		String json = SharedPrefsUtil.getString(context,
                CookieStore.isQikuVersion() ? "com.qihoo.gamecenter.sdk.pay.qiku.types_v105"
                        : "com.qihoo.gamecenter.sdk.pay.types_v105");
		// Falls back to buildDefaultPayTypes only when the cached string is empty. Parsed JSON
		// whose records array is empty still yields null.
		return TextUtils.isEmpty(json) ? buildDefaultPayTypes() : parsePayTypes(context, json);
	}
	
	/**
	 * Produces the record shape that parsePayTypes reads back. It returns null for a null item or
	 * on a JsonException.
	 */
	public static JsonObject payTypeToJson(PayExplainItem pe) {
		if (pe == null) {
			return null;
		}
		JsonObject obj = new JsonObject();
		try {
			obj.put("bank_code", pe.getBankCode());
			obj.put("name", pe.getName());
			obj.put("money_type", pe.getMoneyType());
			obj.put("rate", pe.getRate());
			obj.put("tpl", pe.getTpl());
			obj.put("min_money", pe.getMinMoney());
			obj.put("max_money", pe.getMaxMoney());
			obj.put("tip", pe.getTip());
			obj.put("action_text", pe.getActionText());
			obj.put("more_tip", pe.getMoreTip());
			obj.put("coupon_switch", pe.getCouponSwitch());
			obj.put("qcoin_switch", pe.getQcoinSwitch());
			obj.put("default_money", pe.getDefaultMoney());
			String[] amount = pe.getOptions();
			// Empty option strings are skipped. The options key is written only when the item has
			// at least one option.
			if (amount != null && amount.length > 0) {
				JsonArray jsonArray = new JsonArray();
				for (String s : amount) {
					if (!TextUtils.isEmpty(s)) {
						jsonArray.put(s);
					}
				}
				obj.put("options", jsonArray);
			}

			String[] banks = pe.getBanks();
			if (banks != null && banks.length > 0) {
				JsonArray jsonArray = new JsonArray();
				// Each bank is stored as "code~name", the form parsePayTypes builds, and is turned
				// back into a code/name object here.
				for (String b : banks) {
					if (TextUtils.isEmpty(b)) {
						continue;
					}
					String[] seg = b.split("~");
					// Entries that do not split into exactly two parts are dropped: "a~b~c" gives
					// three parts and "a~" gives one. The banks array is still written even if
					// every entry was dropped.
					if (seg.length != 2) {
					    continue;
					}
                    JsonObject o = new JsonObject();
                    o.put("code", seg[0]);
                    o.put("name", seg[1]);
                    jsonArray.put(o);
                }
                obj.put("banks", jsonArray);
			}
			return obj;
		} catch (JsonException e) {
		    PayModuleLog.logError("PayTypeUtils", e.toString());
			return null;
		}
	}
	
	/**
	 * Returns null for a null or empty input list.
	 */
	public static String buildRecordsJson(List payTypes) {
		if (payTypes == null || payTypes.isEmpty()) {
			return null;
		}
		List allPayTypes = buildDefaultPayTypes();
		JsonArray jsonArray = new JsonArray();
		PayExplainItem payExplainItem;
        for (Iterator i$ = payTypes.iterator(); i$.hasNext();) {
            payExplainItem = (PayExplainItem) i$.next();
            // Only items that the default list contains, as judged by PayExplainItem equality, are
            // kept. Anything else is silently left out.
            if (allPayTypes.contains(payExplainItem)) {
                JsonObject payTypeJson = payTypeToJson(payExplainItem);
                if (payTypeJson != null) {
                    jsonArray.put(payTypeJson);
                }
            }
        }

        JsonObject jsonObj = new JsonObject();
        try {
            // last_modified is always "0", so when this cache is parsed, the records are read
            // every time and the stamp in PayPrefs is not changed.
            jsonObj.put("last_modified", "0");
            jsonObj.put("error_code", "0");
            jsonObj.put("records", jsonArray);
            return jsonObj.toString();
        } catch (JsonException e) {
            PayModuleLog.logDebug("PayTypeUtils", e.toString());
        }
        return null;
    }

	/**
	 * 解析支付方式，并对支付方式进行筛选。
	 */
	public static ArrayList parsePayTypes(Context context, String str) {
		// A missing or unparseable string, or a nonzero or missing error_code, leaves this list
		// empty. The result is still passed through the ZFB_DAIKOU check and returned as an empty
		// list, not null.
		ArrayList results = new ArrayList();
		JsonObject jsonObj = JsonUtils.parseObject(str);
		if (jsonObj != null) {
			int errorCode = jsonObj.optInt("error_code", -1);
			if (errorCode != 0) {
			} else {
			    long lastModified = jsonObj.optLong("last_modified");
			    
	            JsonObject jsonRecharge = jsonObj.optJSONObject("recharge");
	            if (jsonRecharge != null) {
	                // Recharge options are joined with a trailing "#" each, so ["10","20"] is
	                // stored under qihubinums as "10#20#".
	                JsonArray jsonBinuums = jsonRecharge.optJSONArray("options");
	                if (jsonBinuums != null) {
	                    String value2Str = "";
	                    for (int i = 0; i < jsonBinuums.length(); i++) {
	                        String text = jsonBinuums.optString(i);
	                        value2Str += text;
	                        value2Str += "#";
	                    }
	                    SharedPrefsUtil.putString(context, "qihubinums", value2Str);
	                }
	            }
			    
				JsonArray jsonRecords = jsonObj.optJSONArray("records");
				// An explicitly empty records array returns null, whereas a missing array falls
				// through and returns an empty list.
				if (jsonRecords != null && jsonRecords.length() == 0) {
					return null;
				}
				// Records are parsed when the stamp is 0 or differs from the stored one. A nonzero
				// stamp equal to the stored one skips parsing and yields an empty list.
				if (lastModified == 0L || lastModified != PayPrefs.getLastModified(context)) {
					if (jsonRecords != null && jsonRecords.length() > 0) {
						int c = jsonRecords.length();
						for (int r = 0; r < c; r++) {
							JsonObject json = jsonRecords.optJSONObject(r);
							PayExplainItem pei = new PayExplainItem();
							pei.setBankCode(json.optString("bank_code").trim());
							pei.setName(json.optString("name")); 
							pei.setMoneyType(json.optInt("money_type"));
							pei.setMinMoney(json.optInt("min_money"));
							pei.setMaxMoney(json.optInt("max_money"));
							pei.setTip(json.optString("tip"));
							pei.setActionText(json.optString("action_text"));
							pei.setTpl(json.optString("tpl")); 
							pei.setMoreTip(json.optInt("more_tip", 0)); 
							// A missing or non-numeric rate makes Float.valueOf throw. The
							// exception is logged and setRate is skipped for that item.
							try {
								pei.setRate(Float.valueOf(json.optString("rate")).floatValue());
							} catch (NumberFormatException e) {
								PayModuleLog.logError("PayTypeUtils", e.toString());
							}
							pei.setDefaultMoney(json.optInt("default_money"));
							pei.setCouponSwitch(json.optInt("coupon_switch"));
							pei.setQcoinSwitch(json.optInt("qcoin_switch"));
							PayModuleLog.logInfo("PayTypeUtils", "parse payType_name+couponswitch:" + json.optString("name") + json.optInt("coupon_switch"));
							JsonArray jsonOptions = json.optJSONArray("options");
							if (jsonOptions != null) {
								int opLen = jsonOptions.length();
								if (opLen > 0) {
									List mopAmount = new ArrayList();
								    for (int o = 0; o < opLen; o++) {
								        String optionText = jsonOptions.optString(o);
								        if (!TextUtils.isEmpty(optionText)) {
								        	mopAmount.add(optionText);
								        }
								    }
								    // Options are set only when the array has entries, and empty
								    // strings are filtered out first.
								    pei.setOptions((String[]) mopAmount.toArray(new String[mopAmount.size()]));
								}
							}

							JsonArray jsonBanks = json.optJSONArray("banks");
							if (jsonBanks != null) {
								int bkLen = jsonBanks.length();
								if (bkLen > 0) {
									List bank = new ArrayList();
									for (int b = 0; b < bkLen; b++) {
										JsonObject jsonBank = jsonBanks.optJSONObject(b);
										if (jsonBank != null) {
											String key = jsonBank.optString("code");
											String value = jsonBank.optString("name");
											if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
												// Bank pairs missing either code or name are
												// dropped. The rest are joined as "code~name" to
												// match payTypeToJson.
												bank.add(key + "~" + value);
											}
										}
									}
									pei.setBanks((String[]) bank.toArray(new String[bank.size()]));
								}
							}

							// In the Qiku variant, items coded 360bi or MOBILE_CARD are never
							// added, compared without regard to case.
							if (CookieStore.isQikuVersion() && ("360bi".equalsIgnoreCase(pei.getBankCode()) || "MOBILE_CARD".equalsIgnoreCase(pei.getBankCode()))) {
						    } else {
						        results.add(pei);
						    }
						}
						// The stamp is saved only after a nonzero value has been parsed, so a zero
						// stamp never replaces the stored one.
						if (lastModified != 0L) {
						    PayPrefs.setLastModified(context, lastModified);
						}
					}
				}
			}
		}

		// ZFB_DAIKOU is allowed only alongside zfb. Without zfb, every ZFB_DAIKOU entry is removed
		// from the returned list.
		if (!isPayListValid(results)) {
		    removePayTypeByCode(results, "ZFB_DAIKOU");
		}

		return results;
	}

	/**
	 * 移除当前支付列表中的支付代码
	 **/
	public static ArrayList removePayTypeByCode(ArrayList payTypes, String code) {
        // Removes every match in place, comparing codes without regard to case, and returns the
        // same list.
        Iterator<PayExplainItem> iterator = payTypes.iterator();
        PayExplainItem item;
        String itemCode;
        while (iterator.hasNext()) {
            item = iterator.next();
            itemCode = item.getBankCode();
            if (itemCode.equalsIgnoreCase(code)) {
                iterator.remove();
            }
        }
        return payTypes;
    }

	/**
	 * 通过解析当前的支付列表，判断是否支持支付宝代扣，支付列表是否有效。
	 */
	public static boolean isPayListValid(ArrayList<PayExplainItem> payTypes) {
		// The list is invalid only when ZFB_DAIKOU appears and zfb does not. Any other
		// combination, including an empty list, is valid.
		boolean isSupportAliPayDaiKou = false;
		boolean isSupportAliPay = false;
		for (PayExplainItem pei : payTypes) {
			String itemCode = pei.getBankCode();
			if (itemCode.equalsIgnoreCase("ZFB_DAIKOU")) {
				isSupportAliPayDaiKou = true;
			}
			if (itemCode.equalsIgnoreCase("zfb")) {
				isSupportAliPay = true;
			}
		}
		if (isSupportAliPayDaiKou) {
			if (!isSupportAliPay) {
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * 构建默认支付列表
	 */
	public static List buildDefaultPayTypes() {
		// The bank card, zfb, ZFB_DAIKOU and MOBILE_WEIXIN entries are always present, in that
		// order. MOBILE_CARD and 360bi are appended only outside the Qiku variant, matching the
		// filter in parsePayTypes.
		List defaultPayTypes = new ArrayList();
		PayExplainItem bankCard = new PayExplainItem("BANK_QUICKPAY", "银行卡", 0, 100, 500000, null, "立即支付", 1.0F, "360bi", new String[] { "500", "1000", "2000", "5000", "10000", "20000", "50000", "100000" }, null, 0, 5000, 1, 1);
		PayExplainItem zfb = new PayExplainItem("zfb", "支付宝", 0, 100, 10000000, "确认无误后去支付宝付款", "去支付宝付款", 1.0F, "360bi", new String[] { "500", "1000", "2000", "5000", "10000", "20000", "50000", "100000" }, null, 0, 5000, 1, 1);
		PayExplainItem zfbDaikou = new PayExplainItem("ZFB_DAIKOU", "支付宝代扣", 0, 100, 6000, "开通支付宝小额免密支付，享受免密便捷支付体验。", "确认开通并付款", 1.0F, "ZFBDK", new String[] { "500", "1000", "2000", "5000", "10000", "20000", "50000", "100000" }, null, 0, 5000, 0, 0);
        PayExplainItem wx = new PayExplainItem("MOBILE_WEIXIN", "微信", 0, 100, 300000, "确认无误后去微信付款", "去微信付款", 1.0F, "360bi", new String[] { "500", "1000", "2000", "5000", "10000", "20000", "50000", "100000" }, null, 0, 5000, 1, 1);
		PayExplainItem card = new PayExplainItem("MOBILE_CARD", "充值卡", 0, 100, 50000, "所选面值与卡实际面值不符时，卡内余额将充入平台币", "立即付款", 1.0F, "CARD", new String[] { "1000", "2000", "3000", "5000", "10000", "30000", "50000" }, null, 1, 5000, 0, 0);
		PayExplainItem coin = new PayExplainItem("360bi", "平台币", 1, 100, 9999900, "若余额不足，请去电脑上充值：https://pay.example", "用平台币支付", 1.0F, "360bi", new String[] { "500", "1000", "2000", "5000", "10000", "20000", "50000", "100000" }, null, 0, 5000, 1, 1);

		defaultPayTypes.add(bankCard);
		defaultPayTypes.add(zfb);
		defaultPayTypes.add(zfbDaikou);
		defaultPayTypes.add(wx);
		if (!CookieStore.isQikuVersion()) {
			defaultPayTypes.add(card);
			defaultPayTypes.add(coin);
		}
		return defaultPayTypes;
	}
	
	public static boolean containsPayType(String typeName, List list) {
		// A null list counts as not containing the type. Codes are compared without regard to
		// case.
		if (list == null) {
		    return false;
		}
		PayExplainItem payExplainItem;
		for (Iterator i$ = list.iterator(); i$.hasNext();) {
	        payExplainItem = (PayExplainItem) i$.next();
	        if (payExplainItem.getBankCode().equalsIgnoreCase(typeName)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public static String getPayTypeCode(int functionCode) {
	    String code = "";
        // Only 1035 and 1036 map to a code. Every other value returns an empty string.
        switch (functionCode) {
            case 1035:
                code = "zfb";
                break;
            case 1036:
                code = "MOBILE_WEIXIN";
                break;
            default:
                break;
        }
        return code;
	}
}
