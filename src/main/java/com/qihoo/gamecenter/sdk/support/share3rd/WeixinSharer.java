/*
 * Sends a web page or image to WeChat through the OpenSDK and matches the reply by transaction id.
 * getInstance keeps the newest sharer in a static field. send resolves the app id, creates and
 * registers the API, stamps a transaction and sends the request. onResp later maps WeChat's error
 * code to the base result codes.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 通过微信OpenSDK分享到朋友圈（fullscreen=false）或好友（fullscreen=true）。
 * shareKey 是微信 appid，为空时用初始化配置下发的 share_weixin_appid。
 */
public class WeixinSharer extends BaseSharer {
	/** 最近一次分享用的 API 与分享者：WXEntryActivity 用它读微信的回应 */
	public static IWXAPI api;
	private static WeixinSharer current;
	/**
	 * Set by send; onResp compares it with the reply's transaction to tell this share's reply from
	 * others.
	 */
	private String transaction;

	public WeixinSharer(Context context, String shareKey, SharerCallback callback) {
		super(context, shareKey, callback);
	}

	public static BaseSharer getInstance(Context context, String shareKey, SharerCallback callback) {
		current = new WeixinSharer(context, shareKey, callback);
		return current;
	}

	/**
	 * 微信对本分享请求的回应：0 成功，-2 取消，其余失败（结果码同 QQSharer）。回应后去掉回调，
	 * 之后 ShareManager 不再报超时失败。不是本分享的回应（如 Lua 的 WechatHelper 分享）返回 false。
	 */
	public static boolean onResp(BaseResp resp) {
		WeixinSharer sharer = current;
		// A reply that arrives after a newer getInstance, or that carries a different transaction,
		// is left for other handlers.
		if (sharer == null || !TextUtils.equals(sharer.transaction, resp.transaction)) {
			return false;
		}
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			sharer.notifyResult(RESULT_OK, "0", "分享成功");
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			sharer.notifyResult(RESULT_CANCEL, String.valueOf(resp.errCode), "分享取消");
		} else {
			sharer.notifyResult(RESULT_FAIL, String.valueOf(resp.errCode), "分享失败");
		}
		// With the callback cleared, later notifyResult calls on this sharer are silent.
		sharer.callback = null;
		return true;
	}

	private void send(WXMediaMessage msg, boolean friends) {
		// An empty shareKey, including null, falls back to the stored share_weixin_appid.
		String appId = TextUtils.isEmpty(shareKey) ? SharedPrefsUtil.getString(context, "share_weixin_appid") : shareKey;
		api = WXAPIFactory.createWXAPI(context, appId, true);
		if (!api.isWXAppInstalled()) {
			notifyResult(RESULT_FAIL, "-1", "未安装微信");
			return;
		}
		api.registerApp(appId);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond suffix gives shares started in different milliseconds different ids.
		req.transaction = transaction = "share" + System.currentTimeMillis();
		req.message = msg;
		req.scene = friends ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		// False reports failure at once; true only means the request was handed over, and the
		// outcome arrives later in onResp.
		if (!api.sendReq(req)) {
			notifyResult(RESULT_FAIL, "-1", "分享失败");
		}
	}

	@Override
	public void shareUrl(String url, String title, String desc, String icon, boolean fullscreen) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = desc;
		send(msg, fullscreen);
	}

	@Override
	public void shareImage(String img, boolean fullscreen) {
		WXImageObject image = new WXImageObject();
		image.imagePath = img;
		send(new WXMediaMessage(image), fullscreen);
	}
}
