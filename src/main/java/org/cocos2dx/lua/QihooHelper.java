/*
 * Connects the Qihoo game-center SDK (Matrix) to Lua. Static methods called from Lua open SDK
 * screens for login, account switching, payment and quitting, and the SDK callbacks turn each
 * outcome into a JSON string whose "method" key names the Lua handler. All of these messages pass
 * through invokeLua to the single Lua function set by bindCallback. While the activity is paused
 * they wait in list_msg, and activityLifecycle(true) replays them in order. getInstance and then
 * init must run before the other entry points, because those entry points read the shared
 * singleton and its activity.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.kys.fish.qihoo.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.support.popup.QuitDialogLayer;

import app.json.JsonException;
import app.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class QihooHelper
{
    public static final String TAG = "cocos [Qihoo]";


    /**
     * Singleton shared by the static entry points and all callbacks; only getInstance creates it.
     */
    public static QihooHelper _instance;
    public QihooHelper(){}
    /**
     * Creates the instance lazily; synchronized so that concurrent first calls still create only
     * one.
     */
    public static synchronized QihooHelper getInstance()
    {
        if(_instance == null)
            _instance = new QihooHelper();
        return _instance;
    }

    /**
     * Stores the Lua function id that receives every message from invokeLua. It writes through
     * _instance, so getInstance must already have run. Until it is called, lfid stays -1 and
     * messages sent while the activity is resumed are dropped.
     */
    public static void bindCallback(final int luaFunctionID)
    {
        Log.e(TAG, "收到绑定方法ID");
        _instance.lfid = luaFunctionID;
    }


    public String mAccessToken = null;// 用户登录access token
    /**
     * Cleared by pay result 4010201; while false and Matrix is online, purchaseWithQihoo refuses
     * to pay. A successful login or switch sets it back to true, and so do pay results -2 and 5.
     */
    public boolean isAccessTokenValid = true;// access_token是否有效
    /**
     * Same rule as isAccessTokenValid, but pay result 4009911 clears it.
     */
    public boolean isQTValid = true; // QT是否有效
    /**
     * Only the SDK callback for code 2092 sets this; isQihooInitialize reads it.
     */
    public boolean isInit360 = false;// 是否初始化360

    /**
     * -1 means no Lua function is bound yet.
     */
    public int lfid = -1;


    public static boolean isQihooInitialize()
    {
        return _instance.isInit360;
    }

    /**
     * SDK-wide callback that init registers. Code 2092 marks the SDK ready and tells Lua. Code 257
     * reports a login result the way mLoginCallback does, but it skips the errno check and sends
     * errCode -1 on failure. Code 258 reopens the account-switch screen. Any other code is only
     * logged.
     */
    public CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {
        public void execute(Context context, int functionCode, String functionParams) {
            Log.e(TAG, ""+functionCode);
            switch (functionCode) {
                case 2092:{
                    // 完成sdk初始化
                    Log.e(TAG,"init sdk success");
                    _instance.isInit360 = true;


                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("method","handleNativeSDKInitResult");
                    map.put("status", true);
                    _instance.invokeLua(new JsonObject(map).toString());

                }break;
                case 257:{
                    Log.e(TAG,"sdk login functionCode:"+functionCode);
                    Log.e(TAG,"sdk login functionParams:"+functionParams);
                    // 完成sdk登录
                    mAccessToken = parseAccessTokenFromLoginResult(functionParams);
                    if (!TextUtils.isEmpty(mAccessToken)) {

                        isAccessTokenValid = true;
                        isQTValid = true;


                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("method","handleNativeQihooLoginResult");
                        map.put("errCode", 0);
                        map.put("accessTokenOrDesc", mAccessToken);
                        _instance.invokeLua(new JsonObject(map).toString());

                    } else {


                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("method","handleNativeQihooLoginResult");
                        map.put("errCode", -1);
                        map.put("accessTokenOrDesc", "获取授权失败");
                        _instance.invokeLua(new JsonObject(map).toString());

                    }
                }
                break;
                case 258:{
                    switchQihooAccount();
                }break;
            }
        }
    };


    /**
     * Set by init; the login, switch, pay and quit intents all need it, so none of them work
     * before init.
     */
    public AppActivity activity = null;
    /**
     * Registers the activity and mSDKCallback with Matrix. Later the SDK's code 2092 callback sets
     * isInit360.
     */
    public void init(AppActivity activity)
    {
        Log.e(TAG,"init qihoo");
        _instance.activity = activity;
        Matrix.setActivity(_instance.activity, mSDKCallback, false);

    }



    /**
     * Decides in invokeLua whether a message is posted now or queued.
     */
    public boolean isResume = false;
    /**
     * Call with true on resume and false on pause. On true it drains list_msg oldest first.
     * Because isResume is already true, invokeLua posts each message instead of queueing it again;
     * if lfid is still -1, the drained messages are discarded.
     */
    public void activityLifecycle(boolean isResume)
    {
        _instance.isResume = isResume;
        while (_instance.isResume && !_instance.list_msg.isEmpty())
        {
            String msg = _instance.list_msg.remove(0);
            _instance.invokeLua(msg);
        }
    }


    /**
     * Opens the login screen built by getLoginIntent; the result arrives in mLoginCallback.
     */
    public static void loginWithQihoo()
    {
        Log.i(TAG, "360登录");
        Intent intent = _instance.getLoginIntent();
        Matrix.execute(_instance.activity, intent, _instance.mLoginCallback);

    }



    /**
     * Messages held while the activity is paused, oldest first.
     */
    public List<String> list_msg = new ArrayList<>();
    /**
     * Delivers a JSON message to the bound Lua function on the GL thread. lfid is copied before
     * posting, so the Runnable uses the id that was current at call time.
     */
    public void invokeLua(String msg)
    {
        final int luaID = lfid;

        if(_instance.isResume)
        {
            // When the activity is resumed but no function is bound, the message is dropped, not
            // queued.
            if(luaID == -1)
            {
                Log.i(TAG, "lua function id is -1");
                return;
            }
            _instance.activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, " msg:" + msg);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaID, msg);
                }
            });
        }
        else
            _instance.list_msg.add(msg);
    }

    // 登录的回调函数
    public IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        // For a nonzero errno, isCancelLogin has already told Lua, so this returns. Otherwise a
        // token marks both flags valid and is sent with errCode 0; a missing token is reported
        // with errCode -2.
        public void onFinished(String data) {
            Log.e(TAG, data);
            boolean isCancelLogin = isCancelLogin(data);
            if (isCancelLogin) {
                return;
            }
            mAccessToken = parseAccessTokenFromLoginResult(data);
            if (!TextUtils.isEmpty(mAccessToken)) {

                isAccessTokenValid = true;
                isQTValid = true;


                Map<String, Object> map = new HashMap<String, Object>();
                map.put("method","handleNativeQihooLoginResult");
                map.put("errCode", 0);
                map.put("accessTokenOrDesc", mAccessToken);
                _instance.invokeLua(new JsonObject(map).toString());



            } else {

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("method","handleNativeQihooLoginResult");
                map.put("errCode", -2);
                map.put("accessTokenOrDesc", "获取授权失败");
                _instance.invokeLua(new JsonObject(map).toString());

            }
        }
    };

    //切换帐号回调
    public IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
        // A nonzero errno sends two messages: the login failure from isCancelLogin and then this
        // switch failure with errCode -2. A parsed token replaces mAccessToken, resets both flags
        // and is sent with errCode 0.
        public void onFinished(String data) {
            Log.e("切换帐号的回调：",data);
            boolean isCancelLogin = isCancelLogin(data);
            if (isCancelLogin) {

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("method","handleNativeQihooSwitchAccount");
                map.put("errCode", -2);
                map.put("accessTokenOrDesc", "切换账号失败");
                _instance.invokeLua(new JsonObject(map).toString());


                return;
            }
            mAccessToken = parseAccessTokenFromLoginResult(data);
            if (!TextUtils.isEmpty(mAccessToken)) {

                isAccessTokenValid = true;
                isQTValid = true;


                Map<String, Object> map = new HashMap<String, Object>();
                map.put("method","handleNativeQihooSwitchAccount");
                map.put("errCode", 0);
                map.put("accessTokenOrDesc", mAccessToken);
                _instance.invokeLua(new JsonObject(map).toString());



            } else {



                Map<String, Object> map = new HashMap<String, Object>();
                map.put("method","handleNativeQihooSwitchAccount");
                map.put("errCode", -2);
                map.put("accessTokenOrDesc", "切换账号失败");
                _instance.invokeLua(new JsonObject(map).toString());

            }
        }
    };

    /**
     * Checks the token and QT flags only when Matrix reports online; offline, the pay screen opens
     * regardless. A failed check reports errCode -1 to Lua and opens nothing. The payment outcome
     * arrives in mPayCallback.
     */
    public static void purchaseWithQihoo(String qihooUserId, String amount, String rate, String productName, String productId, String notifyUri,
                             String appUserName, String appUserId, String appOrderId)
    {
        if(Matrix.isOnline())
        {
            if(!_instance.isAccessTokenValid)
            {

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("method","handleNativeQihooPurchaseResult");
                map.put("errCode", -1);
                map.put("description", "token无效");
                _instance.invokeLua(new JsonObject(map).toString());
                return;
            }

            if(!_instance.isQTValid)
            {

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("method","handleNativeQihooPurchaseResult");
                map.put("errCode", -1);
                map.put("description", "qt无效");
                _instance.invokeLua(new JsonObject(map).toString());
                return;
            }
        }
        // The intent carries mAccessToken from the last login, which is null if no login
        // succeeded.
        Intent intent = _instance.getPayIntent( qihooUserId,  amount,  rate,  productName,  productId,  notifyUri,
                appUserName,  appUserId,  appOrderId);
        intent.putExtra("function_code", 1036);
        Matrix.invokeActivity(_instance.activity, intent, _instance.mPayCallback);
    }

    // 支付回调函数
    public IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        // Maps the SDK's error_code to a handleNativeQihooPurchaseResult message. Empty data gives
        // -10001 and unparseable data gives -10000. Codes 0, 1, -1 and 995–999 keep their code
        // with a fixed or SDK-supplied text, and unknown codes keep their code with a generic
        // failure text.
        public void onFinished(String data) {
            Log.e("支付的回调：",data);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("method","handleNativeQihooPurchaseResult");
            if (TextUtils.isEmpty(data)) {
                map.put("errCode", -10001);
                map.put("description", "支付回调数据为空");
                _instance.invokeLua(new JsonObject(map).toString());
                return;
            }
            try {
                JsonObject jsonObjectData = new JsonObject(data);
                int error_code = jsonObjectData.optInt("error_code");
                switch (error_code) {
                    case 0:
                        map.put("errCode", 0);
                        map.put("description", "支付成功");
                        _instance.invokeLua(new JsonObject(map).toString());
                        break;
                    case 1:
                        map.put("errCode", 1);
                        map.put("description", "支付失败");
                        _instance.invokeLua(new JsonObject(map).toString());

                        break;
                    case -1:
                        map.put("errCode", -1);
                        map.put("description", "支付取消");
                        _instance.invokeLua(new JsonObject(map).toString());
                        break;
                    // Codes -2 and 5 restore both validity flags before passing on the SDK's
                    // error_msg.
                    case -2:
                        isAccessTokenValid = true;
                        isQTValid = true;
                        String errorMsg = jsonObjectData.optString("error_msg");
                        map.put("errCode", -2);
                        map.put("description", errorMsg);
                        _instance.invokeLua(new JsonObject(map).toString());


                        break;
                    case 5:
                        isAccessTokenValid = true;
                        isQTValid = true;
                        map.put("errCode", 5);
                        map.put("description", jsonObjectData.optString("error_msg"));
                        _instance.invokeLua(new JsonObject(map).toString());

                        break;
                    case 995:
                    case 996:
                    case 997:
                    case 998:
                    case 999:
                        map.put("errCode", error_code);
                        map.put("description", jsonObjectData.optString("error_msg"));
                        _instance.invokeLua(new JsonObject(map).toString());


                        break;
                    // Codes 4009911 and 4010201 mark the QT or the token invalid. The next online
                    // purchaseWithQihoo then stops before opening the pay screen, until a login or
                    // switch succeeds.
                    case 4009911:
                        isQTValid = false;

                        map.put("errCode", 4009911);
                        map.put("description", "QT失效");
                        _instance.invokeLua(new JsonObject(map).toString());

                        break;
                    case 4010201:
                        isAccessTokenValid = false;

                        map.put("errCode", 4010201);
                        map.put("description", "acess_token失效");
                        _instance.invokeLua(new JsonObject(map).toString());

                        break;
                    default:
                        map.put("errCode", error_code);
                        map.put("description", "未知错误，支付失败");
                        _instance.invokeLua(new JsonObject(map).toString());

                        break;
                }

            } catch (JsonException e) {
                e.printStackTrace();
                map.put("errCode", -10000);
                map.put("description", "支付回调异常");
                _instance.invokeLua(new JsonObject(map).toString());
            }
        }
    };

    /**
     * Returns true when errno is not 0, after sending Lua a login failure that uses that errno as
     * errCode. A missing errno defaults to -1 and so counts as cancelled. Unparseable data returns
     * false and sends nothing, which leaves the caller to try the token parse.
     */
    private boolean isCancelLogin(String data) {
        try {
            JsonObject jsonObjectData = new JsonObject(data);
            int errno = jsonObjectData.optInt("errno", -1);
            switch (errno) {
                case 0:
                    break;
                default:

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("method","handleNativeQihooLoginResult");
                    map.put("errCode", errno);
                    map.put("accessTokenOrDesc", "获取授权失败");
                    _instance.invokeLua(new JsonObject(map).toString());

                    return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Reads data.access_token from the JSON; any parse error or missing key returns null, and
     * callers treat null as a failed login.
     */
    private String parseAccessTokenFromLoginResult(String data) {
        String accessToken = null;
        try {
            JsonObject jsonData = new JsonObject(data);
            JsonObject extraInfo = jsonData.getJSONObject("data");
            accessToken = extraInfo.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Opens the account-switch screen, with results going to mAccountSwitchCallback; mSDKCallback
     * also calls this on code 258.
     */
    public static void switchQihooAccount()
    {
        Intent intent = _instance.getSwitchAccountIntent();
        Matrix.invokeActivity(_instance.activity, intent, _instance.mAccountSwitchCallback);
    }


    /**
     * Opens the SDK quit dialog; the user's choice arrives in mQuitCallback.
     */
    public static void quitQihoo()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", true);
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 2050);
        Intent intent = new Intent(_instance.activity,
                ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(_instance.activity, intent, _instance.mQuitCallback);
    }


    /**
     * Sends code 1 when "which" equals QuitDialogLayer.WHICH_EXIT and code 0 for any other value.
     * Unparseable data sends nothing.
     */
    public IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String string) {
            try {
                JsonObject json = new JsonObject(string);
                int which = json.optInt("which", -1);
                String label = json.optString("label");

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("method","handleNativeQihooQuitResult");

                switch (which) {
                    case QuitDialogLayer.WHICH_EXIT:
                        map.put("code", 1);
                        _instance.invokeLua(new JsonObject(map).toString());
                        break;
                    default:
                        map.put("code", 0);
                        _instance.invokeLua(new JsonObject(map).toString());

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 返回一个用于360登录的intent
     */
    private Intent getLoginIntent() {
        // function_code 257 is the same code that mSDKCallback handles as a login result.
        Intent intent = new Intent(_instance.activity, ContainerActivity.class);
        intent.putExtra("function_code", 257);
        intent.putExtra("screen_orientation", true);
        intent.putExtra("autologin_noui", true);
        return intent;
    }

    /**
     * Packs the purchase arguments into a Bundle for ContainerActivity, adding the app name from
     * resources and the stored access token.
     */
    public Intent getPayIntent(String qihooUserId, String amount, String rate, String productName, String productId, String notifyUri,
                                String appUserName, String appUserId, String appOrderId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", true);
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putString("amount", amount);
        bundle.putString("rate", rate);
        bundle.putString("product_name", productName);
        bundle.putString("product_id", productId);
        bundle.putString("notify_uri", notifyUri);
        bundle.putString("app_name", activity.getString(R.string.app_name));
        bundle.putString("app_user_name", appUserName);
        bundle.putString("app_user_id", appUserId);
        bundle.putString("app_order_id", appOrderId);
        bundle.putString("access_token", mAccessToken);
        bundle.putInt("function_code", 1036);
        Intent intent = new Intent(_instance.activity,
                ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 返回一个用于切换帐号的intent
     */
    private Intent getSwitchAccountIntent() {
        Intent intent = new Intent(_instance.activity,
                ContainerActivity.class);
        intent.putExtra("screen_orientation", true);
        // 258 is also the code that mSDKCallback answers by opening this screen again.
        intent.putExtra("function_code", 258);
        // 请记得开启账号切换按钮或者实现自己的切换按钮
        intent.putExtra("show_autologin_switch", true);
        return intent;
    }
}
