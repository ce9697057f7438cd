package com.kys.fish.qihoo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;

import game.sdk.core.bridge.LuaBridge;

import app.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.WechatHelper;

/**
 * The WeChat app answers login and share requests here (<package>.wxapi.WXEntryActivity). The SDK
 * unpacks its response, and the response goes to the Lua function WechatHelper stored for that
 * request, as {"errcode": <errCode>, "result": <code or prepayId>} like the QR-code login. The
 * answer to a share the SDK's WeixinSharer sent goes to that sharer instead.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without setUpEnviroment (or a WeixinSharer share) there is no API to read the response with.
		IWXAPI api = WechatHelper.wxApi != null ? WechatHelper.wxApi : WeixinSharer.api;
		if (api == null || !api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("errcode", resp.errCode);
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			// login and loginAuthorized send the same request; each stored id gets the answer.
			data.put("result", ((SendAuth.Resp) resp).code);
			String json = new JsonObject(data).toString();
			LuaBridge.callLuaFunctionWithString(WechatHelper.loginCallbackLuaFunctionID, json);
			LuaBridge.callLuaFunctionWithString(WechatHelper.loginAuthorizedCallbackLuaFunctionID, json);
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			if (WeixinSharer.onResp(resp)) {
				break;
			}
			data.put("result", resp.errStr);
			LuaBridge.callLuaFunctionWithString(WechatHelper.shareCallbackLuaFunctionID, new JsonObject(data).toString());
			break;
		case ConstantsAPI.COMMAND_PAY_BY_WX:
			data.put("result", ((PayResp) resp).prepayId);
			LuaBridge.callLuaFunctionWithString(WechatHelper.payCallbackLuaFunctionID, new JsonObject(data).toString());
			break;
		}
		finish();
	}
}
