/*
 * Sends a share request, described by the string extras of an Intent, to a WeChat, QQ or clipboard
 * sharer, and reports the call and its outcome as stat events. setIntent must run before
 * startShare or either report method, because they all read shareIntent without checking it.
 * startShare stores the type and key, reports the call, picks a sharer and a fullscreen flag from
 * share_type, then shares a URL or an image according to share_method. The host forwards onResume,
 * which can schedule timeoutTask for WeChat friends shares, and onActivityResult2, which passes
 * results to the QQ share API. cancel stops the current sharer and drops any pending timeout.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.hook.HookLog;
import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.CopySharer;
import com.qihoo.gamecenter.sdk.support.share3rd.QQSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

public class ShareManager {
	
	public Context context;
	public Intent shareIntent;
	public BaseSharer sharer;
	/**
	 * Keeps "share_default" only until startShare replaces it with the intent's share_type, which
	 * may be null.
	 */
	public String shareType = "share_default";
	public String shareKey;
	/**
	 * Set from outside this class; onResume reads it and then clears it on every resume.
	 */
	public boolean sharing = false;
	
	public Handler handler;
	public ShareManager(Context context) {
		this.context = context;
		// The no-argument Handler binds to the constructing thread's Looper, so timeoutTask runs
		// on that thread; the thread must have a Looper or construction throws.
		this.handler = new Handler();
	}
	
	/**
	 * Can be called before any share, since both fields are null-checked; removeCallbacks does
	 * nothing when no timeout is queued.
	 */
	public void cancel(){
		if(sharer!=null){
			sharer.cancel();
		}
		if(handler!=null && timeoutTask!=null){
			handler.removeCallbacks(timeoutTask);
		}
	}
	
	/**
	 * Missing extras are sent as "" here, while reportShareResult sends "0" for the two flag
	 * fields.
	 */
	public void reportShareCalled(){
		HashMap<String, String> params = new HashMap<String, String>();
		String isFromWebview = shareIntent.getStringExtra("share_from");
		String isShareTypeDefalut = shareIntent.getStringExtra("share_type_defalut");
		String share_method = shareIntent.getStringExtra("share_method");
		String share_img = shareIntent.getStringExtra("share_pic");
		String share_url = shareIntent.getStringExtra("share_url");
		String sharetitle = shareIntent.getStringExtra("share_title");
		String sharedesc = shareIntent.getStringExtra("share_desc");
		String shareIcon = shareIntent.getStringExtra("share_icon");
		
		
		params.put("is_from_webview", isFromWebview == null?"":isFromWebview);
		params.put("is_share_type_defalut", isShareTypeDefalut == null?"":isShareTypeDefalut);
		params.put("share_type", shareType == null?"":shareType);
		
		params.put("share_method", share_method == null?"":share_method);
		params.put("share_key", shareKey == null?"":shareKey);
		params.put("share_title", sharetitle == null?"":sharetitle);
		params.put("share_desc", sharedesc == null?"":sharedesc);
		params.put("share_url", share_url == null?"":share_url);
		params.put("share_icon", shareIcon == null?"":shareIcon);
		
		params.put("share_img", share_img == null?"":share_img);
		
		QHStatAgent.onEvent(context, "360sdk_social_share_called", params);
	}
	
	public void setIntent(Intent shareIntent) {
		this.shareIntent = shareIntent;
	}
	
	/**
	 * Reads sharer when it runs, not when it is posted, so it fails whichever sharer is current
	 * then; onResume posts it only after a sharer exists.
	 */
	public Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (sharer.getCallback() != null) {
				sharer.getCallback().onResult(BaseSharer.RESULT_FAIL, "-1", "分享失败");
			}
		}
	};

	public String getShareType() {
		return shareType;
	}
	
	/**
	 * The callback receives failures for a bad type or method here; otherwise it is handed to the
	 * chosen sharer through getInstance.
	 */
	public void startShare(String shareKey,BaseSharer.SharerCallback callback) {
		this.shareKey = shareKey;
		
		boolean fullscreen = false;
		String sharetype = shareIntent.getStringExtra("share_type");
		String sharemethod = shareIntent.getStringExtra("share_method");
		String share_img = shareIntent.getStringExtra("share_pic");
		String share_url = shareIntent.getStringExtra("share_url");
		String sharetitle = shareIntent.getStringExtra("share_title");
		String sharedesc = shareIntent.getStringExtra("share_desc");
		String shareIcon = shareIntent.getStringExtra("share_icon");
		
		// shareType is set before the type is checked, so an unknown type is kept too. onResume
		// and onActivityResult2 both branch on it. The called event carries this share's type and key.
		shareType = sharetype;
		reportShareCalled();

		// The two friends types use fullscreen true, and timeline, qzone and clipboard use false;
		// the flag is passed on to shareUrl or shareImage.
		if ("share2_wx_timeline".equals(sharetype)){
			sharer = WeixinSharer.getInstance(context,shareKey, callback);
			fullscreen = false;
		}else if ("share2_wx_friends".equals(sharetype)){
			sharer = WeixinSharer.getInstance(context,shareKey, callback);
			fullscreen = true;
		}else if ("share2_qq_qzone".equals(sharetype)){
			sharer = QQSharer.getInstance(context,shareKey, callback);
			fullscreen = false;
		}else if ("share2_qq_friends".equals(sharetype)){
			sharer = QQSharer.getInstance(context,shareKey, callback);
			fullscreen = true;
		}else if ("share2_clip_board".equals(sharetype)){
			sharer = CopySharer.getInstance(context,shareKey,callback);
			fullscreen = false;
		}else {
			if (callback != null) {
				callback.onResult(BaseSharer.RESULT_FAIL, "-1", "分享类型有误");
			}
			return;
		}
		
		// A URL share uses share_url, share_title, share_desc and share_icon; an image share uses
		// only share_pic.
		if ("share_type_url".equals(sharemethod)) {
			sharer.shareUrl(share_url, sharetitle, sharedesc, shareIcon, fullscreen);
		}else if ("share_type_img".equals(sharemethod)) {
			sharer.shareImage(share_img, fullscreen);
		}else{
			// By this point sharer has already been replaced, even though nothing is shared.
			if (callback != null) {
				callback.onResult(BaseSharer.RESULT_FAIL, "-1", "分享方式有误");
			}
		}
	}

	public void onResume(Context context) {
		HookLog.log("jw", "resume:" + shareType + ",start share:" + sharing);
		
		// Only applies to a WeChat friends share that is not marked as sharing. Unless cancel()
		// runs first or WeChat's answer reached the sharer (which then drops its callback), the
		// callback gets code 3 three seconds (3000 ms) after the resume.
		if (!TextUtils.isEmpty(shareType) && !sharing) {
			if ("share2_wx_friends".equals(shareType)) {
				if (sharer.getCallback() != null) {
					handler.postDelayed(timeoutTask, 3000);
				}
			}
		}
		// Cleared so that the next resume is judged on its own.
		sharing = false;
	}

	/**
	 * Forwards results only while the current type is one of the two QQ types and the QQ share API
	 * exists; other results are ignored.
	 */
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		if (QQSharer.getShareApi() != null) {
			if ("share2_qq_qzone".equals(this.getShareType())
					|| "share2_qq_friends".equals(this.getShareType())) {
				QQSharer.getShareApi().onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	public void reportShareResult(String code, String msg){
		// 上报
		HashMap<String, String> params = new HashMap<String, String>();
		String isFromWebview = shareIntent.getStringExtra("share_from");
		String isShareTypeDefalut = shareIntent.getStringExtra("share_type_defalut");
		String share_method = shareIntent.getStringExtra("share_method");
		String share_img = shareIntent.getStringExtra("share_pic");
		String share_url = shareIntent.getStringExtra("share_url");
		String sharetitle = shareIntent.getStringExtra("share_title");
		String sharedesc = shareIntent.getStringExtra("share_desc");
		String shareIcon = shareIntent.getStringExtra("share_icon");
		
		params.put("is_from_webview", isFromWebview == null?"0":isFromWebview);
		params.put("is_share_type_defalut", isShareTypeDefalut == null?"0":isShareTypeDefalut);
		params.put("share_type", shareType == null?"":shareType);
		
		params.put("share_method", share_method == null?"":share_method);
		params.put("share_key", shareKey == null?"":shareKey);
		params.put("share_title", sharetitle == null?"":sharetitle);
		params.put("share_desc", sharedesc == null?"":sharedesc);
		params.put("share_url", share_url == null?"":share_url);
		params.put("share_icon", shareIcon == null?"":shareIcon);
		
		params.put("share_img", share_img == null?"":share_img);
		
		// code and msg are stored exactly as given, without the null-to-empty handling used for
		// the intent fields.
		params.put("share_result_code", code);
		params.put("share_result_msg", msg);
		
		QHStatAgent.onEvent(context, "360sdk_social_share_result", params);
	}

}
