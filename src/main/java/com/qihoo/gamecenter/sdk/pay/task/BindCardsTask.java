/*
 * Fetches the user's bound bank cards through an encrypted POST body and parses the reply into a
 * BindCardsResult. buildPostParams needs the user id, access token and page number in params 0 to
 * 2. It adds a millisecond timestamp, plus quick-pay and device data when present, and signs the
 * sorted map into a query string. It then encrypts that string with a fresh session key kept in
 * the inherited sessionKey field, encrypts the key itself with CryptoManager, and replaces the
 * map's contents with just those two values. parseResponse hands the reply to parseBindCards,
 * which reads the card array only when error_code is 0.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.CryptoManager;
import com.qihoo.gamecenter.sdk.common.net.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.pay.card.BankCardInfo;
import com.qihoo.gamecenter.sdk.pay.card.QuickPayUtil;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import app.json.JsonArray;
import app.json.JsonObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Description: 获取绑卡信息任务。
 */
public class BindCardsTask extends BaseHttpTask {

	/**
	 * 构造函数。
	 * @param context Context 上下文对象。
	 * @param callback Callback 结果回调接口。
	 */
	public BindCardsTask(Context context, Callback callback) {
		super(context, callback, true);
	}

	/**
	 * @Description 绑定卡信息对象。
	 * 解析的结果类。
	 */
	public static class BindCardsResult {
		/**
		 * 错误码。
		 */
		public int errorCode = -1;

		/**
		 * 错误信息。
		 */
		public String error = null;
		
		/**
		 * 绑定的银行卡列表。
		 */
		public ArrayList<BankCardInfo> cards = null;

		/**
		 * @Description 获取错误码。
		 * @return int 错误码。
		 */
		public int getErrorCode() {
			return errorCode;
		}

		/**
		 * @Description 获取绑定的银行卡列表。
		 * @return ArrayList<BankCardInfo> 绑定的银行卡列表。
		 */
		public ArrayList<BankCardInfo> getCards() {
			return cards;
		}

		/**
		 * @Description 设置错误码。
		 * @param errorCode int 错误码。
		 */
		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		/**
		 * @Description 设置错误描述。
		 * @param error String 错误描述。
		 */
		public void setError(String error) {
			this.error = error;
		}

		/**
		 * @Description 设置卡列表。
		 * @param cards ArrayList<BankCardInfo> 银行卡列表。
		 */
		public void setCards(ArrayList<BankCardInfo> cards) {
			this.cards = cards;
		}
	}

	@Override
	public Object parseResponse(JsonObject json) {
		return parseBindCards(json);
	}
	/**
	 * Returns null only when json is null. Otherwise the result always has a code and message, and
	 * cards stays null unless error_code is 0 and a "cards" array is present. Entries that
	 * BankCardInfo.parse returns null for are dropped, so a three-entry array with one unreadable
	 * card gives a two-card list.
	 */
	public BindCardsResult parseBindCards(JsonObject json) {
		// Bind cards result.
		BindCardsResult result = null;
		// Prepare to parse bind cards result.
		if (json != null) {
			int errorCode = json.optInt("error_code", -1);
			// The message is read from "error_msg"; absent, optString gives its own default.
			String error = json.optString("error_msg");
			ArrayList<BankCardInfo> cards = null;
			if (errorCode == 0) {
				JsonArray cardsArray = json.optJSONArray("cards");
				if (cardsArray != null) {
					int len = cardsArray.length();
					// The list is sized to the array length; skipped entries only leave it
					// shorter.
					cards = new ArrayList<BankCardInfo>(len);
					for (int i = 0; i < len; i++) {
						BankCardInfo card = BankCardInfo.parse(
								cardsArray.optJsonObject(i));
						if (card != null) {
							cards.add(card);
						}
					}
					PayModuleLog.logInfo("OAGetBindCardsTask","bindCards=",cards.toString());
				}
			}
			result = new BindCardsResult();
			result.setErrorCode(errorCode);
			result.setError(error);
			result.setCards(cards);
		}
		return result;
	}

	@Override
	public Map buildPostParams(Context context, String... params) {
		// Positions 0, 1 and 2 are all required; an empty value at any of them returns null and no
		// request map is built.
		String qihooId = getParam(0, params);
		if (TextUtils.isEmpty(qihooId)) {
			PayModuleLog.logInfo("OAGetBindCardsTask","GetBindCards: qihooId is null!");
			return null;
		}
		String accessToken = getParam(1, params);
		if (TextUtils.isEmpty(accessToken)) {
			PayModuleLog.logInfo("OAGetBindCardsTask","GetBindCards: access token is null!");
			return null;
		}
		String page = getParam(2, params);
		if (TextUtils.isEmpty(page)) {
			PayModuleLog.logInfo("OAGetBindCardsTask","GetBindCards: require page is null!");
			return null;
		}
		TreeMap<String, String> sortedParameterMap = new TreeMap<String, String>();
		sortedParameterMap.put("user_id", qihooId);
		sortedParameterMap.put("app_key", DeviceUtil.getAppKey(context));
		// The timestamp is taken at build time, so two builds of the same request sign different
		// strings.
		sortedParameterMap.put("t", String.valueOf(System.currentTimeMillis()));
		sortedParameterMap.put("access_token", accessToken);
		sortedParameterMap.put("page", page);
		// quick info
		String quickInfo = QuickPayUtil.buildQuickPayParams(context);
		PayModuleLog.logInfo("OAGetBindCardsTask","quickInfo=",quickInfo);
		// quick_info and risk_control are added only when non-empty. When a key is left out, it is
		// also absent from the signed string built below.
		if (!TextUtils.isEmpty(quickInfo)) {
			sortedParameterMap.put("quick_info", quickInfo);
		}
		// risk control
		String riskControl = QuickPayUtil.buildDeviceInfo(context);
		PayModuleLog.logInfo("OAGetBindCardsTask","riskControl=",riskControl);
		if (!TextUtils.isEmpty(riskControl)) {
			sortedParameterMap.put("risk_control", riskControl);
		}
		// The signature is computed over the full plain map before encryption. It has to come
		// first, because the map is cleared a few steps later.
		String stringA = DeviceUtil.buildSignedQuery(sortedParameterMap, DeviceUtil.getAppSecret(context));
		PayModuleLog.logInfo("OAGetBindCardsTask","params=",String.valueOf(sortedParameterMap.keySet()));

		// Each call overwrites the inherited sessionKey with a new key; the same key encrypts the
		// query in the next line.
		sessionKey = DeviceUtil.generateKey();
		String en = EncryptUtil.encrypt(stringA, sessionKey);
		String k = CryptoManager.getInstance().encrypt(sessionKey);
		// Clearing the map means the returned body carries only k (the encrypted session key) and
		// d (the encrypted signed query). None of the plain fields are sent directly.
		sortedParameterMap.clear();
		sortedParameterMap.put("k", k);
		sortedParameterMap.put("d", en);

		PayModuleLog.logInfo("OAGetBindCardsTask",
				this.getUrl(), "?k=", k, "&d=", en);

		return sortedParameterMap;
	}

	@Override
	public String getUrl() {
		return "https://pay.example/bankpay/get_bind_cards.json";
	}

	@Override
	public String buildUrl(Context context, String... params) {
		return null;
	}

	@Override
	public boolean isSignRequired() {
		return true;
	}
}
