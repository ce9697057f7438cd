/*
 * Bridges Lua script calls to the WeChat OpenSDK for login, QR-code authorization, payment and
 * sharing, and reports results back to Lua through stored callback IDs. init must run first to
 * store the activity. setUpEnviroment then creates and registers wxApi and sets isInitWXAPI; the
 * login, pay and share methods return false without sending while that flag is unset. Each request
 * method saves its Lua callback ID in a static field and builds and sends its request on the UI
 * thread, so it returns true before anything is sent. All state is static, so a later call of the
 * same kind replaces the earlier callback ID.
 */
package org.cocos2dx.lua;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import game.sdk.core.bridge.LuaBridge;
import game.sdk.core.util.SignatureHelper;

import app.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WechatHelper {
	public static final String TAG = "WechatHelper";
	// APPID
	public static String appId;
	// 开发者中心定义的secret
	public static String secret;
	// 授权SCOPE
	public static final String SCOPE_SNSAPI_BASE = "snsapi_base";
	public static final String SCOPE_SNSAPI_USERINFO = "snsapi_userinfo";
	public static final String SCOPE_REFRESH_TOKEN = "/sns/oauth2/refresh_token";
	public static final String SCOPE_SNS_AUTH = "/sns/auth";

	// 数字签名
	public static boolean checkSignature;
	/**
	 * Set only by setUpEnviroment and cleared by init. The login, pay and share methods test it
	 * before touching wxApi, which is null until setUpEnviroment runs.
	 */
	public static boolean isInitWXAPI;

	/**
	 * Lua function IDs for the asynchronous replies; -1 means none has been stored yet. Each is
	 * overwritten on the UI thread when the matching request runs, not at the moment the public
	 * method is called.
	 */
	public static int loginCallbackLuaFunctionID = -1;
	public static int loginAuthorizedCallbackLuaFunctionID = -1;
	public static int shareCallbackLuaFunctionID = -1;
	/*----------------------------------qrcode start-----------------------------*/
	public static int loginAuthorizedByQRCodeLuaFunctionID = -1;
	/*----------------------------------qrcode end-----------------------------*/
	/*----------------------------------pay start-----------------------------*/
	public static int payCallbackLuaFunctionID = -1;
	/*----------------------------------pay end-----------------------------*/
	public static Cocos2dxActivity activity;
	
	/**
	 * Created and registered with appId in setUpEnviroment; calling setUpEnviroment again replaces
	 * it with a new instance.
	 */
	public static IWXAPI wxApi;

	/**
	 * Opens the given string as a URI with ACTION_VIEW in a new task. startActivity is posted to
	 * the UI thread, so this returns before the view opens; an http link, for example, goes to
	 * whatever app handles that scheme.
	 */
	public static void action(final String action) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Uri uri = Uri.parse(action);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);
			}
		});
	}

	/**
	 * Encodes the bitmap as PNG, where the quality value 100 has no effect, and returns the bytes.
	 * With needRecycle true the bitmap is recycled after encoding, so the caller must not use it
	 * afterwards. Closing a ByteArrayOutputStream has no effect, so taking the bytes before close
	 * is fine.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 返回appId
	 */
	public static String getAppId() {
		return appId;
	}

	/**
	 * secret(开发者中心定义的密钥)
	 */
	public static String getSecret() {
		return secret;
	}


	/**
	 * Must run before the methods that post to the UI thread or query packages, since they all use
	 * the activity. It also clears isInitWXAPI, so setUpEnviroment has to run again after a new
	 * init.
	 */
	public static void init(final Cocos2dxActivity activity) {
		isInitWXAPI = false;
		WechatHelper.activity = activity;
	}

	/**
	 * 数字签名
	 */
	public static boolean isCheckSignature() {
		return checkSignature;
	}

	/**
	 * 检查是否安装微信客户端
	 */
	public static boolean isWXAppInstalled(){
		// Before setUpEnviroment this falls back to the package scan below. Afterwards the SDK
		// check is tried first, and the scan is used only when the SDK answers false.
		if(!isInitWXAPI){
			Log.e(TAG,"Wechat api can\'t init! Please call \'wechat.setUpEnviroment(xxx,xxx,true)\' method in lua.");
			return isWehatAvilible();
		}
		boolean result = wxApi.isWXAppInstalled();
		if(result){
			return true;
		}else{
			return isWehatAvilible();
		}
	}

    /**
     * Walks the installed packages and returns true on the first whose name matches the client
     * package; an empty or null list gives false.
     */
    public static boolean isWehatAvilible() {
        PackageManager pm = activity.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if(pinfo != null){
            for(int i=0;i<pinfo.size();i++){
                 
                if(pinfo.get(i).packageName.equals("com.tencent.mm")){
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * 从文件中加载bitmap
	 */
	public static Bitmap loadBitmapFromFile(String imgPath)
	{
		// Returns null when the file can't be opened. Otherwise it returns the decoded bitmap,
		// which is also null when the data can't be decoded; the share methods test for that null.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(imgPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return BitmapFactory.decodeStream(fis);
	}

	/**
	 * 从program icon 加载bitmap
	 */
	public static Bitmap loadBitmapFromIcon()
	{
		// Reads this app's own launcher icon and returns its bitmap; the cast requires the icon
		// drawable to be a BitmapDrawable.
		PackageManager pmg = activity.getApplicationContext().getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pmg.getApplicationInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		BitmapDrawable bitmap  = (BitmapDrawable)pmg.getApplicationIcon(appInfo);
		return bitmap.getBitmap();
	}

    /**
     * 请求获取用户资料
     * 
     * @param callback
     *            - lua回调函数
     */
	@Deprecated
	public static boolean login(final int callback) {
		// Sends the same userinfo auth request as loginAuthorized and differs only in the field
		// that keeps the callback ID.
		if(!isInitWXAPI){
			Log.e(TAG,"Wechat api can\'t init! Please call \'wechat.setUpEnviroment(xxx,xxx,true)\' method in lua.");
			return false;
		}

        Log.i(TAG, "login");

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/***************************lua的回调方法ID***************************/
				loginCallbackLuaFunctionID = callback;
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = SCOPE_SNSAPI_USERINFO;
				// The current time in milliseconds is used as the state string sent with the
				// request.
				req.state = String.valueOf(System.currentTimeMillis());
				wxApi.sendReq(req);
			}
		});
		return true;
	}

	/**
	 *  请求授权
	 */
	public static boolean loginAuthorized(final int callback) {
		if(!isInitWXAPI){
			Log.e(TAG,"Wechat api can\'t init! Please call \'wechat.setUpEnviroment(xxx,xxx,true)\' method in lua.");
			return false;
		}

        Log.i(TAG, "loginAuthorized");

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/***************************lua的回调方法ID***************************/
				loginAuthorizedCallbackLuaFunctionID = callback;
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = SCOPE_SNSAPI_USERINFO;
				req.state = String.valueOf(System.currentTimeMillis());
				wxApi.sendReq(req);
			}
		});
		return true;
	}
	/*----------------------------------qrcode start-----------------------------*/

	/**
	 * 二维码形式, 检查或请求授权, 获取用户信息
	 * 
	 * @param callback
	 *            - lua回调函数
	 */
	public static boolean loginAuthorizedByQRCode(final String sdkTicket, final int callback) {
		if(!isInitWXAPI){
			Log.e(TAG,"Wechat api can\'t init! Please call \'wechat.setUpEnviroment(xxx,xxx,true)\' method in lua.");
			return false;
		}

        Log.i(TAG, "loginAuthorizedByQRCode");
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/*************************** lua的回调方法ID ***************************/
				loginAuthorizedByQRCodeLuaFunctionID = callback;
				// The nonce and the timestamp are the millisecond clock read twice in a row, so
				// they are usually equal. Both are passed to auth as well as placed in the signed
				// string.
				String nonceStr = String.valueOf(System.currentTimeMillis());
				String timeStamp = String.valueOf(System.currentTimeMillis());
				String signature = null;
				IDiffDevOAuth diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();

				/**************************** signature ****************************/
				String signatureBefore = String.format(("appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s"), appId, nonceStr, sdkTicket, timeStamp);

				// If signing throws, signature stays null and auth is still called with it.
				try {
					signature = SignatureHelper.sign(signatureBefore);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The cast requires the stored activity to be an AppActivity at run time;
				// otherwise it throws ClassCastException.
				diffDevOAuth.auth(appId, SCOPE_SNSAPI_USERINFO, nonceStr, timeStamp, signature, (AppActivity)activity);
			}
		});
		return true;
	}
	/*----------------------------------qrcode end-----------------------------*/

	public static void onAuthGotQrcode(final String path, final byte[] imgBuf) {
		// Lua shows the QR code from a file: it gets {"qrcode": <path of the PNG>}.
		File file = new File(activity.getCacheDir(), "wechat_qrcode.png");
		// The same cache file is rewritten for each code, and a write failure is only logged: the
		// path is sent to Lua either way.
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(imgBuf);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("qrcode", file.getAbsolutePath());
		LuaBridge.callLuaFunctionWithString(loginAuthorizedByQRCodeLuaFunctionID, new JsonObject(data).toString());
	}

	/**
	 * Reports {"scanned": true} to the same Lua callback that receives the QR image and the final
	 * result, so Lua tells these messages apart by their keys.
	 */
	public static void onQrcodeScanned() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("scanned", true);
		LuaBridge.callLuaFunctionWithString(loginAuthorizedByQRCodeLuaFunctionID, new JsonObject(data).toString());
	}

	/**
	 * Sends the numeric code from errCode.getCode() under "errcode" and the auth code under
	 * "result". errCode must not be null, because getCode is called on it.
	 */
	public static void onAuthFinish(final OAuthErrCode errCode, final String authCode) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("errcode", errCode.getCode());
		data.put("result", authCode);
		JsonObject json = new JsonObject(data);

		LuaBridge.callLuaFunctionWithString(loginAuthorizedByQRCodeLuaFunctionID, json.toString());
	}

	/**
	 * 启动到扫描 二维码 处
	 */
	public static void openScanner() {
		// Starts the client's LauncherUI activity directly with a launcher category and an extra
		// naming the scanner shortcut. It does not use wxApi, so it has no isInitWXAPI check.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Intent launchIntent = new Intent();
				ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
				launchIntent.setComponent(cn);
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
				activity.startActivity(launchIntent);
			}
		});
	}

	/*----------------------------------pay start-----------------------------*/
	public static boolean pay(final String appId,final String partnerId,final String prepayId,final String packageValue,final String nonceStr,final String timeStamp,final String sign, final int callback) {
		// The appId parameter shadows the static field, so the PayReq carries the caller's appId,
		// not the one given to setUpEnviroment. All signing values are passed through unchanged.
		if(!isInitWXAPI){
			Log.e(TAG,"Wechat api can\'t init! Please call \'wechat.setUpEnviroment(xxx,xxx,true)\' method in lua.");
			return false;
		}

        Log.i(TAG, "start wechat pay");

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/*************************** lua的回调方法ID ***************************/
				payCallbackLuaFunctionID = callback;
				PayReq request = new PayReq();
				request.appId = appId;
				request.partnerId = partnerId;
				request.prepayId= prepayId;
				request.packageValue = packageValue;
				request.nonceStr= nonceStr;
				request.timeStamp= timeStamp;
				request.sign = sign;
				wxApi.sendReq(request);
			}
		});
		return true;
	}
	/*----------------------------------pay end-----------------------------*/


	/**
	 * Modify APPID
	 */
	public static void setAppId(String appId) {
		WechatHelper.appId = appId;
	}

	/**
	 * 开发者中心定义的密钥
	 */
	public static void setSecret(String secret) {
		WechatHelper.secret = secret;
	}

	/**
	 * 数字签名
	 */
	public static void setCheckSignature(boolean checkSignature) {
		WechatHelper.checkSignature = checkSignature;
	}

	/**
	 *  设置参数
	 */
	public static void setUpEnviroment(String appId,String secret,boolean checkSignature){
		// The fields are set before createWXAPI reads appId, and the flag is set only after
		// registerApp returns.
		WechatHelper.appId = appId;
		WechatHelper.secret = secret;
		WechatHelper.checkSignature = checkSignature;

		wxApi = WXAPIFactory.createWXAPI(activity, WechatHelper.appId, checkSignature);
		wxApi.registerApp(WechatHelper.appId);
        isInitWXAPI = true;
	}

	/**
	 * 分享图片
	 */
	public static boolean shareWithPicture(final String imgPath,final int  thumbSize,final int callback,final String title, final String description,final int type) {
		if(!isInitWXAPI)
		{
			Log.e(TAG,"Wechat api can\'t init! Please call \'wechat.setUpEnviroment(xxx,xxx,true)\' method in lua.");
			return false;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/*************************** lua的回调方法ID ***************************/
				shareCallbackLuaFunctionID = callback;
				// The callback ID is already stored at this point, so it is replaced even when the
				// image can't be read and nothing is sent.
				Bitmap bmp = loadBitmapFromFile(imgPath);
				// an image that can't be read is not shared
				if (bmp == null) {
					return;
				}
				WXImageObject imgObj = new WXImageObject(bmp);
				WXMediaMessage msg = new WXMediaMessage();
				msg.title = title;
				msg.description = description;
				msg.mediaObject = imgObj;

				//  缩略图
				Bitmap thumb = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
				// The source bitmap is freed after scaling, unless the scaling returned it as the
				// thumbnail. The thumbnail itself is recycled inside bmpToByteArray.
				if (thumb != bmp) {
					bmp.recycle();
				}
				// The thumbnail is a square of thumbSize on each side whatever the source's aspect
				// ratio, so 640x480 with thumbSize 120 becomes 120x120 before it is PNG-encoded.
				msg.thumbData = bmpToByteArray(thumb, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());//用于标示请求
				req.message = msg;
				// The caller's type value goes unchanged into scene, which chooses where the
				// message is posted.
				req.scene = type;
				wxApi.sendReq(req);

			}
		});
		return true;
	}

	 /**
     * 分享文本
     */
    public static boolean shareWithText(final String text,final int callback,final String title, final String description,final int type){
    	if(!isInitWXAPI)
    	{
    		Log.e(TAG,"Wechat api can\'t init! Please call \'wechat.setUpEnviroment(xxx,xxx,true)\' method in lua.");
    		return false;
    	}

    	activity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			/*************************** lua的回调方法ID ***************************/
    			shareCallbackLuaFunctionID = callback;
    			// Text shares load no bitmap, so there is no early return here as there is in the
    			// image and URL shares.
    			WXTextObject textObj = new WXTextObject();
    			textObj.text = text;
    			WXMediaMessage msg = new WXMediaMessage();
    			msg.title = title;
    			msg.mediaObject = textObj;
    			msg.description = description;

    			SendMessageToWX.Req req = new SendMessageToWX.Req();
    			req.transaction = String.valueOf(System.currentTimeMillis());//用于标示请求
    			req.message = msg;
    			req.scene = type;
    			wxApi.sendReq(req);

    		}
    	});
    	return true;
    }

	/**
     * 分享图文链接
	 * 当thumbImg为空时,使用 program icon
     */
    public static boolean shareWithURL(final String url,final int callback,final String thumbImg,final int  thumbSize,final String title, final String description,final int type){
    	if(!isInitWXAPI)
    	{
    		Log.e(TAG,"Wechat api can\'t init! Please call \'wechat.setUpEnviroment(xxx,xxx,true)\' method in lua.");
    		return false;
    	}
    	activity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			/*************************** lua的回调方法ID ***************************/
    			shareCallbackLuaFunctionID = callback;
    			WXWebpageObject webpage = new WXWebpageObject();
    			webpage.webpageUrl = url;
    			WXMediaMessage msg = new WXMediaMessage(webpage);
    			msg.title = title;
    			msg.description = description;
				Bitmap bmp = null;
				// Only an exactly empty string selects the app icon; any other value is read as a
				// file path.
				if(!"".equals(thumbImg))
				{
					bmp = loadBitmapFromFile(thumbImg);
				}else{
					bmp = loadBitmapFromIcon();
				}
				// Returning here sends nothing, although shareCallbackLuaFunctionID has already
				// been replaced and the method has already returned true.
				if (bmp == null) {
					return;
				}
    			// Uses the same square scaling as shareWithPicture; bmpToByteArray then encodes
    			// and recycles the thumbnail.
    			Bitmap thumb = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
				// the app icon's bitmap is shared with its drawable, so only a file's is freed
				if (thumb != bmp && !"".equals(thumbImg)) {
					bmp.recycle();
				}
    			msg.thumbData = bmpToByteArray(thumb, true);

    			SendMessageToWX.Req req = new SendMessageToWX.Req();
    			req.transaction = String.valueOf(System.currentTimeMillis());//用于标示请求
    			req.message = msg;
    			req.scene = type;
    			wxApi.sendReq(req);

    		}
    	});
    	return true;
    }
}
