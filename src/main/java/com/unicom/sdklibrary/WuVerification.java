/*
 * Runs phone-number authentication against a remote verification service. Four entry points start
 * the work: init fetches app configuration, preLogin obtains an accessCode and masked number,
 * login exchanges that accessCode for an accessToken, and mobileVerify obtains an accessToken for
 * number verification. Shared state lives in static fields read and written by the entry points,
 * background threads and the network callback. requestNet checks the SIM and mobile data, then
 * runs the request that its flag selects over the cellular network. Every outcome is posted as a
 * JSON string inside a Message to ResultHandler, which picks the listener by the what code, calls
 * it once and clears it.
 */
package com.unicom.sdklibrary;

import wu.sdk.internal.HttpUtil;
import wu.sdk.internal.InitTask;
import wu.sdk.internal.LoadingDialog;
import wu.sdk.internal.Logger;
import wu.sdk.internal.LoginTask;
import wu.sdk.internal.MobileVerifyTask;
import wu.sdk.internal.PreLoginTask;

import app.json.JsonException;
import app.json.JsonObject;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;

/**
 * WuVerification SDK主类，单例模式。
 */
public class WuVerification {

    /**
     * Created in init with the no-argument Handler constructor, so it binds to the Looper of the
     * thread that calls init. Every result message goes through it, so it is null, and posting
     * fails, until init has run.
     */
    public static ResultHandler handler;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile WuVerification instance;
    /**
     * Overwritten by every public entry point. getWifiIp and the SecurityException path in
     * requestNet read it, so one of those entry points must run before them.
     */
    public static Context context;

    /**
     * Used as the signing secret: it sits at both ends of every authorizationData string and is
     * appended as clientSecret to every signData string.
     */
    public static String appId = null;
    public static String clientId = null;
    /**
     * The package-manager name for the calling uid, captured in init. It goes into
     * authorizationData and the Package-Sign header, but the query strings send an empty
     * pachageSign.
     */
    public static String packageSign = null;
    /**
     * beginRequestParams, tokenRequestParams and loginRequestParams hold JSON-like snapshots of
     * the last query each builder produced. They are only pasted into trace log messages, and each
     * build call overwrites its own field.
     */
    public static String beginRequestParams;
    public static String tokenRequestParams;
    public static String loginRequestParams;
    /**
     * Set by the last successful pre-login or token response. checkAccessCode reports it again
     * when it reuses a cached accessCode.
     */
    public static String netType;
    /**
     * maskMobile and accessCode are the cached pre-login result. They are cleared by login when
     * the cellular IP changed, by getAccessToken, by a 1004 retry and by ResultHandler on every
     * login failure.
     */
    public static String maskMobile;
    public static String accessCode;
    /**
     * Baseline IP taken at init and refreshed each time requestNet gets through to a request.
     * login and preLogin compare it with the current address to tell whether the cached accessCode
     * came from the same network.
     */
    public static String cellularIp;
    public static String loginResponse = "";
    /**
     * Limits the accessCode-expired retry in login2 to one nested attempt. It is reset to 0 after
     * that attempt and after any successful login.
     */
    public static int loginRetryCount = 0;
    /**
     * Set to true only by fetchConfig when the configuration result is "0". Until then
     * beginPreLogin, getAccessToken and login2 report code 100002 without sending their request.
     */
    public static boolean loginPreSuccess = false;
    public static boolean forcePreLogin = false;
    /**
     * Each listener is one-shot. ResultHandler sets it to null after its first delivery, so a
     * second result message for the same operation is dropped until a new listener is registered.
     */
    public static ResultListener initListener;
    public static ResultListener loginListener;
    public static ResultListener preLoginListener;
    public static ResultListener mobileVerifyListener;

    public WuVerification() {
    }

    /**
     * Synchronized getInstance method, so you can make sure that there is only one instance of the class.
     *
     * @return single instance of WuVerification class.
     */
    public static WuVerification getInstance() {
        // The unsynchronized outer check skips the lock once the instance exists. The inner check
        // stops two threads that both saw null from each creating an object.
        if (instance == null) {
            synchronized (WuVerification.class) {
                if (instance == null) {
                    instance = new WuVerification();
                }
            }
        }
        return instance;
    }

    /**
     * 当前认证SDK版本
     */
    public String getVersion() {
        Logger.i("WuVerification", "getVersion");
        // The same string is hard-coded as sdkVersion in buildLogBody, so the two must be changed
        // together.
        return "1.2.3";
    }

    /**
     * setDebug日志信息是否输出, debug设置true else false.
     *
     * @param debug :控制调试日志的输出
     */
    public static void wuSetDebug(boolean debug) {
        Logger.i("WuVerification", "wuSetDebug --> " + debug);
        // Logger.debug is a static switch, so the setting applies to every Logger call in the
        // process.
        Logger.debug = debug;
    }

    /**
     * setEnableForcePreLogin 是否强制重新发起预取号(不复用已有的accessCode)
     *
     * @param enable
     */
    public static void setEnableForcePreLogin(boolean enable) {
        Logger.i("WuVerification", "setEnableForcePreLogin --> " + enable);
        // Only preLogin reads this. When it is true, preLogin skips the reuse check and always
        // goes to a fresh pre-login request.
        forcePreLogin = enable;
    }

    /**
     * 本机号码验证
     */
    public void mobileVerify(Context context, int timeOut, ResultListener resultListener) {
        // Assigns the static field through the instance, so the most recent caller's context
        // replaces the one used by getWifiIp.
        this.context = context;
        Logger.i("WuVerification", "mobileVerify");
        // instance is set only by getInstance or init. On an object made with the public
        // constructor before either has run, this call returns without starting anything and
        // without a callback.
        if (null != instance) {
            // Stored before the thread starts so the result message, which may arrive quickly,
            // finds the listener in ResultHandler.
            mobileVerifyListener = resultListener;
            Thread task = new Thread(new MobileVerifyTask(context, timeOut));
            task.start();
        }
    }

    /**
     * 初始化SDK并拉取应用配置
     *
     * @param context
     * @param appId   参与签名的clientSecret
     * @param key     clientId
     */
    public void init(Context context, String appId, String key, ResultListener resultListener) {
        Logger.i("WuVerification", "init");
        this.context = context;
        this.appId = appId;
        this.clientId = key;
        // Outside a Binder transaction, getCallingUid returns this process's own uid, so this
        // resolves the app's own package name (or shared-uid name).
        this.packageSign = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        // A fresh handler replaces any earlier one. Messages already queued on the old handler are
        // still delivered by it, and it reads the same static listeners.
        this.handler = new ResultHandler();
        // Guarantees instance is non-null, so the null checks in mobileVerify and login pass after
        // init.
        this.instance = WuVerification.getInstance();
        this.initListener = resultListener;
        // Records the starting cellular address that login and preLogin later compare against.
        cellularIp = getCellularIp();
        Thread task = new Thread(new InitTask());
        task.start();
    }

    /**
     * 一键登录，获取accessToken；蜂窝网络IP变化时清除已缓存的预取号结果
     *
     * @param context
     * @param timeOut
     */
    public void login(Context context, int timeOut, ResultListener resultListener) {
        Logger.i("WuVerification", "login");
        this.context = context;
        if (null != instance) {
            String ip = getCellularIp();
            // If no baseline exists, or the current address differs from it, the cached pre-login
            // result is discarded so the login path must fetch a new accessCode. For example, a
            // device that moved to another cellular attachment and got a new address loses its old
            // accessCode here.
            if ((WuVerification.cellularIp == null) || !WuVerification.cellularIp.equals(ip)) {
                accessCode = null;
                maskMobile = null;
            }
            loginListener = resultListener;
            Thread task = new Thread(new LoginTask(context, timeOut));
            task.start();
        }
    }

    /**
     * 异步预取号，结果通过listener回调
     *
     * @param context    上下文对象
     * @param timeOut    超时时间
     * @param listener   预取号结果
     */
    public void preLogin(Context context, int timeOut, ResultListener listener) {
        Logger.i("WuVerification", "preLogin");
        this.context = context;
        preLoginListener = listener;
        String ip = getCellularIp();
        // The reuse path applies only when not forced and the cellular address is unchanged. With
        // a cached accessCode, that code is validated under flag 1005 and the method returns.
        // Without one, it falls through to a fresh pre-login.
        if (!forcePreLogin && (WuVerification.cellularIp != null) && WuVerification.cellularIp.equals(ip)) {
            if (accessCode != null) {
                //已有accessCode时先校验其有效性
                Thread task = new Thread(new PreLoginTask(context, timeOut, 1005));
                task.start();
                return;
            }
        } else if (appId == null || clientId == null || packageSign == null || instance == null) {
            return;
        }
        // Runs requestNet on a new thread. Flag 1001 makes beginPreLogin both post the outcome to
        // preLoginListener and send failure traces.
        startRequest(context, timeOut, 1001);
    }

    /**
     * 预取号，获取accessCode；仅flag为1001时回调结果并上报日志
     *
     * @return 成功时返回content，否则返回null
     */
    public static JsonObject beginPreLogin(Network network, int timeOut, int flag) {
        // Flag 1001 reports every outcome through the handler and returns the content on success.
        // Any other flag reports nothing except the configuration gate, and only returns the
        // content or null to the caller.
        try {
            Message msg = new Message();
            // The query is built before the gate check, so every call refreshes beginRequestParams
            // and draws a new msgId.
            String tokenParams = buildPreLoginQuery();
            // The 100002 message is posted for every flag, unlike the later failures, which post
            // only for flag 1001.
            if (loginPreSuccess == false) {
                msg.obj = "{\"code\":\"100002\",\"respCode\":\"-1\"}";
                msg.what = 7;
                handler.sendMessage(msg);
                return null;
            }
            // The signed parameters travel in the URL with a null body. When network is non-null,
            // the request is handed to HttpUtil bound to that Network.
            String execute = HttpUtil.post("https://verify.example/api-3w-net-id/app/begin" + tokenParams, null, network, timeOut);
            // A null or empty body counts as a transport failure (100003). The trace includes the
            // timeout so slow-network failures can be told apart.
            if (execute == null || execute.equals("")) {
                Logger.e("loginPre", "登录预取号失败");
                msg.obj = "{\"code\":\"100003\",\"respCode\":\"-1\"}";
                if ((flag == 1001)) {
                    msg.what = 7;
                    String wuwangLog = "{\"url:\"https://verify.example/api-3w-net-id/app/begin,\"method\":GET,\"params\":" + beginRequestParams + ",\"response\":" + msg.obj + ",\"interval:\":" + timeOut + "}";
                    // The three codes are passed unchanged into the serviceId, msgType and level
                    // entries of the log map.
                    HashMap deviceInfo = buildLogBody(wuwangLog, "2", "3", "4");
                    HttpUtil.post("https://verify.example/terminal/log/msg/trace?version=1.1.1", deviceInfo, 5000);
                    handler.sendMessage(msg);
                }
                return null;
            }
            JsonObject jsonObject = new JsonObject(execute);
            String result = jsonObject.getString("result");
            JsonObject contentJsonObject = null;
            // Only result "0" refreshes the cache: accessCode, netType and maskMobile are
            // overwritten together, so they always come from the same response.
            if (result.equals("0")) {
                contentJsonObject = jsonObject.getJSONObject("content");
                accessCode = contentJsonObject.getString("accessCode");
                netType = contentJsonObject.getString("netType");
                maskMobile = contentJsonObject.getString("maskMobile");//脱敏手机号
                if ((flag == 1001)) {
                    msg.what = 6;
                    msg.obj = "{\"code\":\"000000\",\"respCode\":\"" + result + "\",\"maskMobile\":\"" + maskMobile + "\",\"netType\":\"" + netType + "\"}";
                } else {
                    return contentJsonObject;
                }
            } else {
                // For results "1" and "111" the server's errorCode becomes respCode. Any other
                // result is reported as respCode itself. For example, result "1" with errorCode
                // "1004" yields respCode "1004", while result "5" yields respCode "5".
                if (result.equals("1") || result.equals("111")) {
                    if ((flag == 1001)) {
                        msg.what = 7;
                        // Concatenating null produces the text null, so the callback JSON reads
                        // "maskMobile":"null" as a quoted string, not a JSON null.
                        msg.obj = "{\"code\":\"100001\",\"respCode\":\"" + jsonObject.getString("errorCode") + "\",\"maskMobile\":\"" + null + "\",\"netType\":\"" + null + "\"}";
                        String wuwangLog = "{\"url:\"https://verify.example/api-3w-net-id/app/begin,\"method\":GET,\"params\":" + beginRequestParams + ",\"response\":" + msg.obj + "}";
                        HashMap deviceInfo = buildLogBody(wuwangLog, "2", "2", "5");
                        HttpUtil.post("https://verify.example/terminal/log/msg/trace?version=1.1.1", deviceInfo, 5000);
                    } else {
                        return null;
                    }
                } else {
                    if ((flag == 1001)) {
                        msg.what = 7;
                        msg.obj = "{\"code\":\"100001\",\"respCode\":\"" + result + "\",\"maskMobile\":\"" + null + "\",\"netType\":\"" + null + "\"}";
                        String wuwangLog = "{\"url:\"https://verify.example/api-3w-net-id/app/begin,\"method\":GET,\"params\":" + beginRequestParams + ",\"response\":" + msg.obj + "}";
                        HashMap deviceInfo = buildLogBody(wuwangLog, "2", "2", "5");
                        HttpUtil.post("https://verify.example/terminal/log/msg/trace?version=1.1.1", deviceInfo, 5000);
                    } else {
                        return null;
                    }
                }
            }
            // Only flag 1001 reaches this line, because every other flag returned earlier. It
            // posts the success or failure message, then returns the content (null on failure).
            handler.sendMessage(msg);
            return contentJsonObject;
        } catch (Exception e) {
            // Catches JSON parse errors, missing keys and HTTP exceptions. Only flag 1001 posts
            // 100009 and sends the exception text to the trace endpoint.
            if (flag == 1001) {
                Message msg = new Message();
                msg.what = 7;
                msg.obj = "{\"code\":\"100009\",\"respCode\":\"-1\"}";
                handler.sendMessage(msg);
                String wuwangLog = "{\"exception:\"" + e.toString() + "}";
                HashMap deviceInfo = buildLogBody(wuwangLog, "2", "1", "5");
                HttpUtil.post("https://verify.example/terminal/log/msg/trace?version=1.1.1", deviceInfo, 5000);
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 本机号码验证，获取accessToken
     *
     * @return 成功时返回content，否则返回null
     */
    public static JsonObject getAccessToken(Network network, int timeOut) {
        try {
            Message msg = new Message();
            // Same endpoint as beginPreLogin. buildTokenQuery marks the request with businessType
            // 0 and leaves msgId and privateIp empty.
            String loginUrl = "https://verify.example/api-3w-net-id/app/begin";
            // Any cached accessCode is discarded as soon as number verification starts, whatever
            // the outcome, so a later login has to pre-fetch again. maskMobile is left as it was.
            accessCode = null;
            String tokenParams = buildTokenQuery();
            // Without a successful configuration fetch, mobileVerifyListener receives 100002 and
            // nothing is sent.
            if (loginPreSuccess == false) {
                msg.obj = "{\"code\":\"100002\",\"respCode\":\"-1\"}";
                msg.what = 5;
                handler.sendMessage(msg);
                return null;
            }
            String execute = HttpUtil.post(loginUrl + tokenParams, null, network, timeOut);
            // An empty body is treated like no response: a 100003 failure with a trace that
            // includes the timeout.
            if (execute == null || execute.equals("")) {
                msg.obj = "{\"code\":\"100003\",\"respCode\":\"-1\"}";
                msg.what = 5;
                String wuwangLog = "{\"url:\"" + loginUrl + ",\"method\":GET,\"params\":" + tokenRequestParams + ",\"response\":" + msg.obj + ",\"interval:\":" + timeOut + "}";
                HashMap deviceInfo = buildLogBody(wuwangLog, "3", "3", "4");
                HttpUtil.post("https://verify.example/terminal/log/msg/trace?version=1.1.1", deviceInfo, 5000);
                handler.sendMessage(msg);
                return null;
            }
            JsonObject jsonObject = new JsonObject(execute);
            String result = jsonObject.getString("result");
            JsonObject contentJsonObject = null;
            // The accessToken is placed only in the callback JSON and is not cached in a field,
            // unlike the accessCode from pre-login.
            if (result.equals("0")) {
                contentJsonObject = jsonObject.getJSONObject("content");
                String accessToken = contentJsonObject.getString("accessToken");
                netType = contentJsonObject.getString("netType");
                msg.what = 4;
                msg.obj = "{\"code\":\"000000\",\"respCode\":\"" + result + "\",\"accessToken\":\"" + accessToken + "\",\"netType\":\"" + netType + "\"}";
            } else {
                // Same respCode rule as pre-login: the server's errorCode for results "1" and
                // "111", and the raw result for anything else.
                if (result.equals("1") || result.equals("111")) {
                    msg.what = 5;
                    msg.obj = "{\"code\":\"100001\",\"respCode\":\"" + jsonObject.getString("errorCode") + "\",\"accessToken\":\"" + null + "\",\"netType\":\"" + null + "\"}";
                    String wuwangLog = "{\"url:\"" + loginUrl + ",\"method\":GET,\"params\":" + tokenRequestParams + ",\"response\":" + msg.obj + "}";
                    HashMap deviceInfo = buildLogBody(wuwangLog, "3", "2", "5");
                    HttpUtil.post("https://verify.example/terminal/log/msg/trace?version=1.1.1", deviceInfo, 5000);
                } else {
                    msg.what = 5;
                    msg.obj = "{\"code\":\"100001\",\"respCode\":\"" + result + "\",\"accessToken\":\"" + null + "\",\"netType\":\"" + null + "\"}";
                    String wuwangLog = "{\"url:\"" + loginUrl + ",\"method\":GET,\"params\":" + tokenRequestParams + ",\"response\":" + msg.obj + "}";
                    HashMap deviceInfo = buildLogBody(wuwangLog, "3", "2", "5");
                    HttpUtil.post("https://verify.example/terminal/log/msg/trace?version=1.1.1", deviceInfo, 5000);
                }
            }
            handler.sendMessage(msg);
            return contentJsonObject;
        } catch (Exception e) {
            // Every exception, including a missing content or accessToken key, is reported as
            // 100009 with the exception text traced.
            Message msg = new Message();
            msg.obj = "{\"code\":\"100009\",\"respCode\":\"-1\"}";
            msg.what = 5;
            String wuwangLog = "{\"exception:\"" + e.toString() + "}";
            HashMap deviceInfo = buildLogBody(wuwangLog, "2", "1", "5");
            HttpUtil.post("https://verify.example/terminal/log/msg/trace?version=1.1.1", deviceInfo, 5000);
            e.printStackTrace();
            handler.sendMessage(msg);
            return null;
        }
    }

    public static void login2(Network network, int timeOut) {
        try {
            String loginUrl = "https://verify.example/api-3w-net-id/app/login";
            // Building the query may itself run a full pre-login (flag 1001) on this network when
            // no accessCode is cached. That pre-login posts its own 6/7 message to
            // preLoginListener if one is set.
            String tokenParams = buildLoginQuery(network, timeOut);
            Message msg = new Message();
            // Checked after the query is built, so with the gate closed the pre-login inside
            // buildLoginQuery has already posted its own 100002.
            if (loginPreSuccess == false) {
                msg.obj = "{\"code\":\"100002\",\"respCode\":\"-1\"}";
                msg.what = 3;
                handler.sendMessage(msg);
                return;
            }
            // The raw body is kept in a static field, so it still holds the last response after
            // this method returns.
            loginResponse = HttpUtil.post(loginUrl + tokenParams, null, network, timeOut);
            if (loginResponse == null || loginResponse.equals("")) {
                Logger.e("loginPre", "登录失败");
                msg.obj = "{\"code\":\"100003\",\"respCode\":\"-1\"}";
                msg.what = 3;
                handler.sendMessage(msg);
                String wuwangLog = "{\"url:\"" + loginUrl + ",\"method\":GET,\"params\":" + loginRequestParams + ",\"response\":" + msg.obj + ",\"interval:\":" + timeOut + "}";
                HashMap deviceInfo = buildLogBody(wuwangLog, "2", "5", "4");
                HttpUtil.post("https://verify.example/terminal/log/msg/trace?version=1.1.1", deviceInfo, 5000);
                return;
            }
            JsonObject jsonObject = new JsonObject(loginResponse);
            String result = jsonObject.getString("result");
            if (result.equals("0")) {
                // A success clears the retry budget for the next login.
                loginRetryCount = 0;
                JsonObject contentJson = jsonObject.getJSONObject("content");
                String accessToken = contentJson.getString("accessToken");
                msg.what = 1;
                msg.obj = "{\"code\":\"000000\",\"accessToken\":\"" + accessToken + "\",\"respCode\":\"" + result + "\"}";
            } else {
                if (result.equals("1") || result.equals("111")) {
                    msg.what = 3;
                    String errorCode = jsonObject.getString("errorCode");

                    // accessCode失效(1004)时重新预取号并重试一次
                    if (loginRetryCount < 1) {
                        if ((errorCode != null) && (errorCode.equals("1004"))) {
                            loginRetryCount += 1;
                            accessCode = null;
                            login2(network, timeOut);
                            loginRetryCount = 0;
                            return;
                        }
                    }
                    // Any other errorCode, or a 1004 during the retry, becomes a 100001 failure
                    // with that errorCode as respCode. The handler then also clears the cached
                    // accessCode.
                    msg.obj = "{\"code\":\"100001\",\"accessToken\":\"" + null + "\",\"respCode\":\"" + errorCode + "\"}";
                    String wuwangLog = "{\"url:\"" + loginUrl + ",\"method\":GET,\"params\":" + loginRequestParams + ",\"response\":" + msg.obj + "}";
                    HashMap deviceInfo = buildLogBody(wuwangLog, "2", "2", "5");
                    HttpUtil.post("https://verify.example/terminal/log/msg/trace?version=1.1.1", deviceInfo, 5000);
                } else {
                    msg.what = 3;
                    msg.obj = "{\"code\":\"100001\",\"accessToken\":\"" + null + "\",\"respCode\":\"" + result + "\"}";
                    String wuwangLog = "{\"url:\"" + loginUrl + ",\"method\":GET,\"params\":" + loginRequestParams + ",\"response\":" + msg.obj + "}";
                    HashMap deviceInfo = buildLogBody(wuwangLog, "2", "2", "5");
                    HttpUtil.post("https://verify.example/terminal/log/msg/trace?version=1.1.1", deviceInfo, 5000);
                }
            }
            // Posts exactly one message per call that is not consumed by the retry branch: what 1
            // on success, 3 otherwise.
            handler.sendMessage(msg);
        } catch (Exception e) {
            // Exceptions raised inside the nested retry are handled there, so the outer call sees
            // only its own.
            Message msg = new Message();
            msg.obj = "{\"code\":\"100009\",\"respCode\":\"-1\"}";
            msg.what = 3;
            handler.sendMessage(msg);
            String wuwangLog = "{\"exception:\"" + e.toString() + "}";
            HashMap deviceInfo = buildLogBody(wuwangLog, "2", "1", "5");
            HttpUtil.post("https://verify.example/terminal/log/msg/trace?version=1.1.1", deviceInfo, 5000);
            e.printStackTrace();
        }
    }

    /**
     * 校验已缓存的accessCode是否仍有效，失效时重新预取号
     *
     * @param timeOut
     */
    public static void checkAccessCode(Network network, int timeOut) {
        try {
            Logger.i("WuVerification", "loginPreAccessCode");
            Message msg = new Message();
            // Signs and sends the currently cached accessCode. If the cache is empty, the text
            // null is sent as the code.
            String tokenParams = buildAccessCodeQuery();
            String execute = HttpUtil.post("https://verify.example/api-3w-net-id/app/check/accessCode" + tokenParams, null, network, timeOut);
            // A missing or empty response is not reported as a failure. The code falls back to a
            // full pre-login on the same network, whose result goes to the listener.
            if (execute == null || execute.equals("")) {
                beginPreLogin(network, timeOut, 1001);
                return;
            }
            JsonObject jsonObject = new JsonObject(execute);
            String result = jsonObject.getString("result");
            if (result.equals("0")) {
                JsonObject contentJsonObject = jsonObject.getJSONObject("content");
                String isValid = contentJsonObject.getString("isValid");
                String remainTime = contentJsonObject.getString("remainTime");
                // The cached code is reused only if the server marks it valid with at least 60
                // seconds left. For example, isValid "1" with remainTime "45" goes to the else
                // branch. A remainTime that is not a number throws and is caught below, which also
                // leads to a fresh pre-login.
                if (isValid.equals("1") && Integer.parseInt(remainTime) >= 60) {
                    msg.what = 6;
                    // The success message is rebuilt from the cached maskMobile and netType,
                    // without a new pre-login request.
                    msg.obj = "{\"code\":\"000000\",\"respCode\":\"0\",\"maskMobile\":\"" + maskMobile + "\",\"netType\":\"" + netType + "\"}";
                    handler.sendMessage(msg);

                } else {
                    // Unlike the other fallbacks here, this starts a new requestNet thread with
                    // the static context. The SIM and data checks and the cellular network request
                    // run again before the pre-login.
                    startRequest(context, timeOut, 1001);
                }
            } else {
                beginPreLogin(network, timeOut, 1001);
            }
        } catch (Exception e) {
            // Any exception leads to a fresh pre-login on the network already in hand.
            beginPreLogin(network, timeOut, 1001);
            e.printStackTrace();
        }
    }


    public static String buildPreLoginQuery() {
        try {
            StringBuffer reqBuilder = new StringBuffer();
            // 请求时间戳，格式yyyyMMddHHmmssSSS
            String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            // The signing pattern is six dollar signs around five fields. For example, appId "s",
            // clientId "c", timestamp T and packageSign "p" give "$s$c$T$p$s$", whose lowercase
            // MD5 hex becomes authorization.
            String authorizationData = "$" + appId + "$" + clientId + "$" + reqTimestamp + "$" + packageSign + "$" + appId + "$";
            String authorization = md5(authorizationData);
            // The UUID loses its dashes and is hashed, so msgId is always 32 lowercase hex
            // characters and differs on each call.
            String msgId = md5(UUID.randomUUID().toString().replaceAll("-", ""));
            // Taken from the cached field, not read fresh. A null address becomes the text null in
            // both the signed string and the query.
            String privateIp = cellularIp;//本地IP地址
            // Keys are listed alphabetically with clientSecret appended last, and clientSecret is
            // not sent in the query. Any value sent in the query must equal the value signed here,
            // so a change to one must be made in the other.
            String signData = "authorization=" + authorization
                    + "&businessType=" + "1"
                    + "&clientId=" + clientId
                    + "&clientType=" + "Android"
                    + "&deviceId=" + ""
                    + "&deviceOs=" + ""
                    + "&msgId=" + msgId
                    + "&netType=" + ""
                    + "&packageSign=" + ""
                    + "&privateIp=" + privateIp
                    + "&reqTimestamp=" + reqTimestamp
                    + "&version=" + "1.1.1"
                    + "&clientSecret=" + appId;
            String sign = md5(signData);
            //记录发送数据,同步日志使用
            beginRequestParams = "{\"version:\"" + "1.1.1"
                    + ",\"clientId:\"" + clientId
                    + ",\"authorization:\"" + authorization
                    + ",\"reqTimeStamp:\"" + reqTimestamp
                    + ",\"clientType:\"" + "Android"
                    + ",\"businessType:\"" + "1"
                    + ",\"pachageSign:\"" + "" + ",\"msgId:\"" + "" + msgId
                    + ",\"privateIp:\"" + "" + privateIp
                    + ",\"netType:\"" + ""
                    + ",\"deviceId:\"" + ""
                    + ",\"deviceOs:\"" + ""
                    + ",\"sign:\"" + sign
                    + "}";
            // The query carries the same values as signData in a different key order and with its
            // own key spellings (reqTimeStamp, pachageSign), which must be kept as they are.
            reqBuilder.append("?version=")
                    .append("1.1.1")
                    .append("&clientId=")
                    .append(clientId)
                    .append("&authorization=")
                    .append(authorization)
                    .append("&reqTimeStamp=")
                    .append(reqTimestamp)
                    .append("&clientType=")
                    .append("Android")
                    .append("&businessType=")
                    .append(1)
                    .append("&pachageSign=")
                    .append("")
                    .append("&msgId=")
                    .append(msgId)
                    .append("&privateIp=")
                    .append(privateIp)
                    .append("&netType=")
                    .append("")
                    .append("&deviceId=")
                    .append("")
                    .append("&deviceOs=")
                    .append("")
                    .append("&sign=")
                    .append(sign);
            return reqBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * begin接口(号码验证)的参数构建
     */
    public static String buildTokenQuery() {
        try {
            StringBuffer reqBuilder = new StringBuffer();
            // 请求时间戳，格式yyyyMMddHHmmssSSS
            String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            String authorizationData = "$" + appId + "$" + clientId + "$" + reqTimestamp + "$" + packageSign + "$" + appId + "$";
            String authorization = md5(authorizationData);
            // Differs from the pre-login signature only in businessType 0 and in signing empty
            // msgId and privateIp values.
            String signData = "authorization=" + authorization
                    + "&businessType=" + "0"
                    + "&clientId=" + clientId
                    + "&clientType=" + "Android"
                    + "&deviceId=" + ""
                    + "&deviceOs=" + ""
                    + "&msgId=" + ""
                    + "&netType=" + ""
                    + "&packageSign=" + ""
                    + "&privateIp=" + ""
                    + "&reqTimestamp=" + reqTimestamp
                    + "&version=" + "1.1.1"
                    + "&clientSecret=" + appId;
            String sign = md5(signData);
            //记录发送数据,同步日志使用
            tokenRequestParams = "{\"version:\"" + "1.1.1"
                    + ",\"clientId:\"" + clientId
                    + ",\"authorization:\"" + authorization
                    + ",\"reqTimeStamp:\"" + reqTimestamp
                    + ",\"clientType:\"" + "Android"
                    + ",\"businessType:\"" + "0"
                    + ",\"pachageSign:\"" + ""
                    + ",\"msgId:\"" + ""
                    + ",\"privateIp:\"" + ""
                    + ",\"netType:\"" + ""
                    + ",\"deviceId:\"" + ""
                    + ",\"deviceOs:\"" + ""
                    + ",\"sign:\"" + sign
                    + "}";
            reqBuilder.append("?version=")
                    .append("1.1.1")
                    .append("&clientId=")
                    .append(clientId)
                    .append("&authorization=")
                    .append(authorization)
                    .append("&reqTimeStamp=")
                    .append(reqTimestamp)
                    .append("&clientType=")
                    .append("Android")
                    .append("&businessType=")
                    .append(0)
                    .append("&pachageSign=")
                    .append("")
                    .append("&msgId=")
                    .append("")
                    .append("&privateIp=")
                    .append("")
                    .append("&netType=")
                    .append("")
                    .append("&deviceId=")
                    .append("")
                    .append("&deviceOs=")
                    .append("")
                    .append("&sign=")
                    .append(sign);
            return reqBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * login接口的参数构建，没有accessCode时先预取号
     */
    public static String buildLoginQuery(Network netWork, int timeOut) {
        try {
            StringBuffer reqBuilder = new StringBuffer();
            // Runs a synchronous pre-login on the same network first when nothing is cached. Its
            // callback reaches preLoginListener, not loginListener.
            if (accessCode == null) {
                beginPreLogin(netWork, timeOut, 1001);
            }
            // If the pre-login failed or no configuration exists, this block is skipped and the
            // method returns an empty string, so login2 posts to the bare login URL.
            if ((accessCode != null) && (appId != null)) {

                // 请求时间戳，格式yyyyMMddHHmmssSSS
                String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
                String authorizationData = "$" + appId + "$" + clientId + "$" + reqTimestamp + "$" + packageSign + "$" + appId + "$";
                String authorization = md5(authorizationData);

                // accessCode is signed first because it sorts first alphabetically. The query
                // appends it last, which does not affect the signature.
                String signData = "accessCode=" + accessCode
                        + "&authorization=" + authorization
                        + "&businessType=" + "1"
                        + "&clientId=" + clientId
                        + "&clientType=" + "Android"
                        + "&msgId=" + ""
                        + "&netType=" + ""
                        + "&packageSign=" + ""
                        + "&reqTimestamp=" + reqTimestamp
                        + "&version=" + "1.1.1"
                        + "&clientSecret=" + appId;
                String sign = md5(signData);
                loginRequestParams = "{\"version:\"" + "1.1.1"
                        + ",\"clientId:\"" + clientId
                        + ",\"authorization:\"" + authorization
                        + ",\"reqTimeStamp:\"" + reqTimestamp
                        + ",\"clientType:\"" + "Android"
                        + ",\"businessType:\"" + "1"
                        + ",\"pachageSign:\"" + ""
                        + ",\"msgId:\"" + ""
                        + ",\"accessCode:\"" + accessCode
                        + ",\"netType:\"" + ""
                        + ",\"sign:\"" + sign
                        + "}";
                reqBuilder.append("?version=")
                        .append("1.1.1")
                        .append("&clientId=")
                        .append(clientId)
                        .append("&authorization=")
                        .append(authorization)
                        .append("&reqTimeStamp=")
                        .append(reqTimestamp)
                        .append("&clientType=")
                        .append("Android")
                        .append("&businessType=")
                        .append(1)
                        .append("&pachageSign=")
                        .append("")
                        .append("&msgId=")
                        .append("")
                        .append("&netType=")
                        .append("")
                        .append("&accessCode=")
                        .append(accessCode)
                        .append("&sign=")
                        .append(sign);
            }
            return reqBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The parameters are final so the anonymous Runnable can capture them. The caller returns at
     * once and the result arrives only through the handler.
     */
    public static void startRequest(final Context context, final int timeOut, final int flag) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                requestNet(context, timeOut, flag);
            }
        });
        thread.start();
    }

    /**
     * 检查SIM卡和移动数据后，通过蜂窝网络发起请求。
     * flag: 1000/1001 预取号, 1002 登录, 1003 号码验证, 1004 初始化, 1005 校验accessCode
     */
    public static void requestNet(Context context, int timeOut, int flag) {

        // Steps in order: SIM present, mobile data switched on, then a cellular route. Any failing
        // step posts 100004 to the flag's listener and stops.
        boolean ishasSimCard = false;
        boolean statusMobile = false;
        try {
            ishasSimCard = ishasSimCard(context);
            if (!ishasSimCard) {
                Logger.e("WuVerification", "NO IshasSimCard");
                Message msg = new Message();
                msg.obj = "{\"code\":\"100004\",\"respCode\":\"-1\"}";
                dismissProcess();
                // Maps the flag to the failure what code: 1001/1005 give 7, 1002 gives 3, 1003
                // gives 5 and 1004 gives 9. Flag 1000 leaves what at its default 0, which
                // ResultHandler ignores, so no listener hears about it.
                switch (flag) {
                    case 1001:
                    case 1005:
                        msg.what = 7;
                        break;
                    case 1002:
                        msg.what = 3;
                        break;
                    case 1003:
                        msg.what = 5;
                        break;
                    case 1004:
                        msg.what = 9;
                        break;
                    default:
                        break;
                }
                handler.sendMessage(msg);
                return;
            }
            ConnectivityManager manager = null;
            try {
                manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // getMobileDataEnabled is reached by reflection. If the lookup or the call fails,
                // statusMobile stays false and the request is reported as mobile data being off.
                Method m = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                m.setAccessible(true);
                statusMobile = (Boolean) m.invoke(manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!statusMobile) {
                Logger.e("WuVerification", "NO IsMobile");
                Message msg = new Message();
                msg.obj = "{\"code\":\"100004\",\"respCode\":\"-1\"}";
                dismissProcess();
                switch (flag) {
                    // Logs and then falls through into the 1001 case, so 1005 gets what 7 just as
                    // in the other switches.
                    case 1005:
                        Logger.i("", "");
                    case 1001:
                        msg.what = 7;
                        break;
                    case 1002:
                        msg.what = 3;
                        break;
                    case 1003:
                        msg.what = 5;
                        break;
                    case 1004:
                        msg.what = 9;
                        break;
                    default:
                        break;
                }
                handler.sendMessage(msg);
                return;
            }
            // On API 14–20 the active network itself must be a connected mobile network. The
            // request then runs synchronously on this thread with a null Network.
            if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 21) {
                ConnectivityManager manager2 = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager2.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {

                } else {
                    Message msg = new Message();
                    msg.obj = "{\"code\":\"100004\",\"respCode\":\"-1\"}";
                    dismissProcess();
                    switch (flag) {
                        case 1001:
                        case 1005:
                            msg.what = 7;
                            break;
                        case 1002:
                            msg.what = 3;
                            break;
                        case 1003:
                            msg.what = 5;
                            break;
                        case 1004:
                            msg.what = 9;
                            break;
                        default:
                            break;
                    }
                    handler.sendMessage(msg);
                    return;
                }
                // Refreshed just before the request so the baseline matches the network being
                // used. It is also read by buildPreLoginQuery as privateIp.
                cellularIp = getCellularIp();
                switch (flag) {
                    case 1000:
                        beginPreLogin(null, timeOut, 1000);
                        break;
                    case 1001:
                        beginPreLogin(null, timeOut, 1001);
                        break;
                    case 1002:
                        login2(null, timeOut);
                        break;
                    case 1003:
                        getAccessToken(null, timeOut);
                        break;
                    case 1004:
                        fetchConfig(null);
                        break;
                    case 1005:
                        checkAccessCode(null, timeOut);
                        break;
                    default:
                        break;
                }
                return;
            }
            if (Build.VERSION.SDK_INT >= 21) {
                final ConnectivityManager manager3 = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager3 != null) {
                    NetworkInfo netInfo = manager3.getActiveNetworkInfo();
                    // Requires some connected active network, of any type, before asking for a
                    // cellular one. This allows a cellular request while Wi-Fi is the default.
                    if (netInfo != null && netInfo.isConnected()) {
                        NetworkRequest request = new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .build();
                        // onAvailable runs later and asynchronously. The matching request method
                        // does the HTTP work and posts the result, so requestNet itself returns
                        // before any result exists.
                        ConnectivityManager.NetworkCallback callBack = new ConnectivityManager.NetworkCallback() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            public void onAvailable(Network network) {
                                super.onAvailable(network);
                                Logger.i("WuVerification", "onAvailable");
                                cellularIp = getCellularIp();
                                switch (flag) {
                                    case 1000:
                                        beginPreLogin(network, timeOut, 1000);
                                        break;
                                    case 1001:
                                        beginPreLogin(network, timeOut, 1001);
                                        break;
                                    case 1002:
                                        login2(network, timeOut);
                                        break;
                                    case 1003:
                                        getAccessToken(network, timeOut);
                                        break;
                                    case 1004:
                                        fetchConfig(network);
                                        break;
                                    case 1005:
                                        checkAccessCode(network, timeOut);
                                        break;
                                    default:
                                        break;
                                }
                                // Unregistering after the first dispatch keeps one request per
                                // call. If no cellular network ever becomes available, the
                                // callback never fires and no listener is called; timeOut only
                                // applies to the HTTP calls.
                                manager3.unregisterNetworkCallback(this);
                            }
                        };
                        try {
                            manager3.requestNetwork(request, callBack);
                        } catch (SecurityException e) {
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            intent.setData(Uri.parse("package:" + WuVerification.context.getPackageName()));
                            WuVerification.context.startActivity(intent);
                            manager3.requestNetwork(request, callBack);
                            e.printStackTrace();
                        } catch (Exception e) {
                            Logger.e("WuVerification", "" + e.toString());
                            Message msg = new Message();
                            msg.obj = "{\"code\":\"100009\",\"respCode\":\"-1\"}";
                            dismissProcess();
                            switch (flag) {
                                case 1001:
                                case 1005:
                                    msg.what = 7;
                                    break;
                                case 1002:
                                    msg.what = 3;
                                    break;
                                case 1003:
                                    msg.what = 5;
                                    break;
                                case 1004:
                                    msg.what = 9;
                                    break;
                                default:
                                    break;
                            }
                            handler.sendMessage(msg);
                            e.printStackTrace();
                        }

                    } else {
                        // Reached on API 21+ when no active connected network exists at all.
                        Logger.e("WuVerification", "NO NetworkInfo");
                        Message msg = new Message();
                        msg.obj = "{\"code\":\"100004\",\"respCode\":\"-1\"}";
                        switch (flag) {
                            case 1001:
                            case 1005:
                                msg.what = 7;
                                break;
                            case 1002:
                                msg.what = 3;
                                break;
                            case 1003:
                                msg.what = 5;
                                break;
                            case 1004:
                                msg.what = 9;
                                break;
                            default:
                                break;
                        }
                        dismissProcess();
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.obj = "{\"code\":\"100004\",\"respCode\":\"-1\"}";
                    Logger.e("WuVerification", "NO ConnectivityManager");
                    switch (flag) {
                        case 1001:
                        case 1005:
                            msg.what = 7;
                            break;
                        case 1002:
                            msg.what = 3;
                            break;
                        case 1003:
                            msg.what = 5;
                            break;
                        case 1004:
                            msg.what = 9;
                            break;
                        default:
                            break;
                    }
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            // Catches anything thrown by the checks and by the API 14–20 synchronous requests. It
            // reports 100009 with the same flag-to-what mapping.
            Message msg = new Message();
            msg.obj = "{\"code\":\"100009\",\"respCode\":\"-1\"}";
            Logger.e("WuVerification", " " + e.toString());
            switch (flag) {
                case 1001:
                case 1005:
                    msg.what = 7;
                    break;
                case 1002:
                    msg.what = 3;
                    break;
                case 1003:
                    msg.what = 5;
                    break;
                case 1004:
                    msg.what = 9;
                    break;
                default:
                    break;
            }
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    /**
     * Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as no SIM. Other states, such as a
     * PIN-locked card, return true. An exception returns false.
     */
    public static boolean ishasSimCard(Context context) {
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telMgr.getSimState();
            boolean result = true;
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    result = false; // 没有SIM卡
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    result = false;
                    break;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any dialog already showing is dismissed first, even when the new context cannot show one.
     * The new dialog cannot be cancelled by the user and is shown only while the Activity is not
     * finishing.
     */
    public static void showProgress(Context context, String msg) {
        if (LoadingDialog.dialog != null && LoadingDialog.dialog.isShowing()) {
            LoadingDialog.dialog.dismiss();
        }
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        LoadingDialog.dialog = new LoadingDialog(context, msg);
        LoadingDialog.dialog.setCancelable(false);
        if (LoadingDialog.dialog != null && !LoadingDialog.dialog.isShowing()
                && !((Activity) context).isFinishing()) {
            LoadingDialog.dialog.show();
        }
    }

    public static void dismissProcess() {
        LoadingDialog.dismissDialog();
    }

    /**
     * what: 1/3 登录成功/失败, 4/5 号码验证成功/失败, 6/7 预取号成功/失败, 8/9 初始化成功/失败
     */
    public static class ResultHandler extends Handler {
        /**
         * Routes by what: 8/9 go to initListener, 6/7 to preLoginListener, 4/5 to
         * mobileVerifyListener and 1/3 to loginListener. Any other value, including 0, is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 8:
                    Logger.w("WuVerification", "初始化成功");
                    if (initListener != null) {
                        initListener.callBack((String) msg.obj);
                        initListener = null;
                    }
                    break;
                case 9:
                    Logger.w("WuVerification", "初始化失败");
                    if (initListener != null) {
                        initListener.callBack((String) msg.obj);
                        initListener = null;
                    }
                    break;
                case 6:
                    Logger.w("WuVerification", "登录预取号成功");
                    if (preLoginListener != null) {
                        preLoginListener.callBack((String) msg.obj);
                        preLoginListener = null;
                    }
                    break;
                case 7:
                    Logger.w("WuVerification", "登录预取号失败");
                    if (preLoginListener != null) {
                        preLoginListener.callBack((String) msg.obj);
                        preLoginListener = null;
                    }
                    break;
                case 4:
                    Logger.w("WuVerification", "号码验证成功");
                    if (mobileVerifyListener != null) {
                        mobileVerifyListener.callBack((String) msg.obj);
                        mobileVerifyListener = null;
                    }
                    break;
                case 5:
                    Logger.w("WuVerification", "号码验证失败");
                    if (mobileVerifyListener != null) {
                        mobileVerifyListener.callBack((String) msg.obj);
                        mobileVerifyListener = null;
                    }
                    break;
                case 1:
                    Logger.w("WuVerification", "登录成功");
                    if (loginListener != null) {
                        loginListener.callBack((String) msg.obj);
                        loginListener = null;
                    }
                    // Only a successful login dismisses the progress dialog here. Failures are
                    // dismissed, where they are, by the requestNet paths.
                    dismissProcess();
                    break;
                case 3:
                    Logger.w("WuVerification", "登录失败");
                    // Every login failure drops the cached pre-login result, so the next login or
                    // preLogin has to obtain a new accessCode.
                    accessCode = null;
                    maskMobile = null;
                    if (loginListener != null) {
                        loginListener.callBack((String) msg.obj);
                        loginListener = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Scans every interface for non-loopback IPv4 addresses and skips the one equal to the Wi-Fi
     * address. It returns the last address found on rmnet0 or rmnet_data0, or failing that the
     * last other address seen. getWifiIp reads the static context, so that must be set first.
     */
    public static String getCellularIp() {
        String returnApnIp = null;
        String otherIp = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        // 跳过WIFI地址
                        if (inetAddress.getHostAddress().equals(getWifiIp())) {

                        } else {
                            if (intf.getDisplayName().equals("rmnet0") || intf.getDisplayName().equals("rmnet_data0")) {
                                //蜂窝网络接口
                                returnApnIp = inetAddress.getHostAddress();
                                Logger.v("WuVerification", "[" + intf.getDisplayName() + "] -> " + returnApnIp);
                            } else {
                                otherIp = inetAddress.getHostAddress();
                                Logger.v("WuVerification", "[" + intf.getDisplayName() + "] -> " + otherIp);
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            return null;
        }
        // An address from a named cellular interface wins over any other. Without one, a VPN or
        // other interface address can be returned instead.
        if (returnApnIp != null) {
            return returnApnIp;
        } else {
            return otherIp;
        }
    }

    public static String getWifiIp() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        // The int holds the first octet in its lowest byte. For example, 0x04030201 formats as
        // 1.2.3.4.
        String ip = (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
        return ip;
    }


    /**
     * Calls instance.getVersion, so instance must already be set. A null body reports 100003.
     * Result "0" opens the loginPreSuccess gate and reports what 8. Results "107" or "104" report
     * 200001, and any other result reports 100001.
     */
    public static JsonObject fetchConfig(Network network) {
        try {
            Logger.i("SDK version", instance.getVersion());
            Logger.i("clientAppid", clientId);
            Message msg = new Message();
            // Unlike the other requests, the credentials travel as headers from buildHeaders, and
            // the timeout is fixed at 5000 ms.
            String execute = HttpUtil.get("https://verify.example/api-config/app/v1/get-config", buildHeaders(), network, 5000);
            if (execute == null) {
                msg.what = 9;
                msg.obj = "{\"code\":\"100003\",\"respCode\":\"-1\"}";
                handler.sendMessage(msg);
                return null;
            }
            JsonObject jsonObject = new JsonObject(execute);
            if (jsonObject.getString("result").equals("0")) {
                loginPreSuccess = true;
                msg.what = 8;
                msg.obj = "{\"code\":\"000000\",\"respCode\":\"0\"}";
            } else if ((jsonObject.getString("result").equals("107") || jsonObject.getString("result").equals("104"))) {
                msg.what = 9;
                msg.obj = "{\"code\":\"200001\",\"respCode\":\"-1\"}";
            } else {
                msg.what = 9;
                msg.obj = "{\"code\":\"100001\",\"respCode\":\"-1\"}";
            }
            handler.sendMessage(msg);
            return jsonObject;
        } catch (JsonException e1) {
            Message msg = new Message();
            msg.what = 9;
            msg.obj = "{\"code\":\"100009\",\"respCode\":\"-1\"}";
            handler.sendMessage(msg);
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * 计算md5值
     *
     * @param source 传入的字符串
     * @return 字符串的MD5
     */
    public static String md5(String source) {
        // Returns 32 lowercase hex characters. Both checked exceptions are turned into
        // RuntimeException, so callers only see an unchecked failure.
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder md5Code = new StringBuilder(secretBytes.length * 2);
        for (byte secretByte : secretBytes) {
            int secret = secretByte & 0xff;
            // Pads single-digit bytes. Byte 0x0a gives 10, which is below 16, so "0" plus "a"
            // gives "0a". Byte -1 masked with 0xff gives 255, which becomes "ff".
            if (secret < 16) {
                md5Code.append("0");
            }
            md5Code.append(Integer.toHexString(secret));
        }
        return md5Code.toString();
    }

    /**
     * 日志数据包构造
     *
     * @param msgStr String.
     * @return postMap
     */
    public static HashMap buildLogBody(String msgStr, String serviceId, String msgType, String level) {
        // Builds the form for the trace endpoint. occurTime uses the same 17-digit timestamp
        // format as the request signatures, and the clientId is read from the static field at call
        // time.
        try {
            String occurTime = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            String deviceType = "Android";
            String deviceModel = Build.MODEL;
            String deviceOS = Build.VERSION.RELEASE;
            String clientId = WuVerification.clientId;
            HashMap postMap = new HashMap();
            postMap.put("msg", msgStr);
            postMap.put("deviceType", deviceType);
            postMap.put("deviceModel", deviceModel);
            postMap.put("deviceOS", deviceOS);
            postMap.put("clientId", clientId);
            postMap.put("serviceId", serviceId);
            postMap.put("msgType", msgType);
            postMap.put("level", level);
            postMap.put("sdkVersion", "1.2.3");
            postMap.put("occurTime", occurTime);
            return postMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same authorization digest as the query builders, prefixed with "Digest ". Here the
     * real packageSign is sent instead of an empty value.
     */
    public static HashMap buildHeaders() {
        try {
            String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            String authorizationData = "$" + appId + "$" + clientId + "$" + reqTimestamp + "$" + packageSign + "$" + appId + "$";
            String authorization = "Digest " + md5(authorizationData);
            HashMap headers = new HashMap();
            headers.put("Client-Type", "Android");
            headers.put("Client-Id", clientId);
            headers.put("Req-Timestamp", reqTimestamp);
            headers.put("Authorization", authorization);
            headers.put("Package-Sign", packageSign);
            return headers;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * check/accessCode接口的参数构建
     */
    public static String buildAccessCodeQuery() {
        try {
            StringBuffer reqBuilder = new StringBuffer();
            String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            // Same authorization digest as the other builders. The signed and sent version here is
            // "1.0.0", not the "1.1.1" the other builders use.
            String authorizationData = "$" + appId + "$" + clientId + "$" + reqTimestamp + "$" + packageSign + "$" + appId + "$";
            String authorization = md5(authorizationData);
            String token = accessCode;
            String msgId = md5(UUID.randomUUID().toString().replaceAll("-", ""));
            // Signs the cached accessCode, which becomes the text null when nothing is cached. The
            // query sends it last, after sign, which does not change the digest.
            String signData = "accessCode=" + token
                    + "&authorization=" + authorization
                    + "&businessType=" + "1"
                    + "&clientId=" + clientId
                    + "&clientType=" + "Android"
                    + "&msgId=" + msgId
                    + "&netType=" + ""
                    + "&packageSign=" + ""
                    + "&reqTimestamp=" + reqTimestamp
                    + "&version=" + "1.0.0"
                    + "&clientSecret=" + appId;
            String sign = md5(signData);

            reqBuilder.append("?version=")
                    .append("1.0.0")
                    .append("&clientId=")
                    .append(clientId)
                    .append("&authorization=")
                    .append(authorization)
                    .append("&reqTimeStamp=")
                    .append(reqTimestamp)
                    .append("&clientType=")
                    .append("Android")
                    .append("&businessType=")
                    .append(1)
                    .append("&pachageSign=")
                    .append("")
                    .append("&msgId=")
                    .append(msgId)
                    .append("&netType=")
                    .append("")
                    .append("&sign=")
                    .append(sign)
                    .append("&accessCode=")
                    .append(token);
            return reqBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
