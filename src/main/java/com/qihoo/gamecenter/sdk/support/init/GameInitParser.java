/*
 * Applies the server's game-initialization response to local settings. The raw text is cached
 * first and then parsed. Each login and registration switch is stored as 1 or 0 through
 * RegisterSettings and read back for the log. Tips, URLs, the SMS number and quick-register modes
 * go to LoginConfigHelper or shared preferences, and an update check and a package handler run
 * only when the response asks for them. Because settings are written one by one, a failure partway
 * leaves the earlier ones saved and skips the rest.
 */
package com.qihoo.gamecenter.sdk.support.init;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.RegisterSettings;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginConfigHelper;
import com.qihoo.gamecenter.sdk.support.update.GameUpdater;
import com.qihoo.gamecenter.sdk.support.utils.PackageListHandler;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonArray;
import app.json.JsonObject;

public class GameInitParser {
    public static void parseInitResult(Activity activity, String content) {
        // Without an activity there is no context for preferences, so nothing is stored and the
        // method returns at once.
        if (activity == null) {
            SdkLog.info("GameInit", "【parseResJson】  context  is null,so return. ");
            return;
        }
        // Null or empty content is ignored without logging.
        if (!TextUtils.isEmpty(content)) {
            try {
                SdkLog.info("GameInit", "httpResult.content: ", content);
                // The raw response is saved before parsing, so it is kept even when the JSON below
                // fails to parse.
                SharedPrefsUtil.putString(activity, "game_base_init_data_json", content);
                JsonObject json = new JsonObject(content);
                // Concatenating with an empty string turns the array into its text form, and a
                // null result into the text null.
                String whiteList = "" + json.optJSONArray("qtWhiteList");
                SdkLog.info("GameInit", "cookie域名云控白名单 :", whiteList);
                SharedPrefsUtil.putString(activity, "qtWhiteList", whiteList);
                // These four switches default to true, so a response without them enables each of
                // these registration paths.
                boolean simUp = json.optBoolean("register_sim_up", true);
                boolean simDown = json.optBoolean("register_sim_down", true);
                boolean randomRegister = json.optBoolean("register_random", true);
                boolean userPwdRegister = json.optBoolean("register_user_pwd", true);
                RegisterSettings.setUserPwdRegister(activity, userPwdRegister ? 1 : 0);
                // Sim type defaults to 1 and no-sim type to 0. Further down, 0 turns
                // random-account quick register on, so by default it is on only for the no-SIM
                // case.
                int simType = json.optInt("register_sim_type", 1);
                int noSimType = json.optInt("register_no_sim_type", 0);
                RegisterSettings.setOneKeyLogin(activity, simUp ? 1 : 0);
                // Each setter is followed by a read-back with fallback 0, used only to log the
                // stored value.
                SdkLog.info("GameInit", "pluginOnekeyLogin=", RegisterSettings.getOneKeyLogin(activity, 0));
                RegisterSettings.setDownLogin(activity, simDown ? 1 : 0);
                SdkLog.info("GameInit", "pluginDownLogin=", RegisterSettings.getDownLogin(activity, 0));
                RegisterSettings.setRandomRegister(activity, randomRegister ? 1 : 0);
                SdkLog.info("GameInit", "pluginRegWithRandom=", RegisterSettings.getRandomRegister(activity, 0));
                {
                    // ************** 判断微信登录按钮参数授权 ***********
                    boolean wechatLogin = json.optBoolean("register_wechat", false);
                    RegisterSettings.setWechatLogin(activity, wechatLogin ? 1 : 0);
                    SdkLog.info("GameInit", "wechalogin=", RegisterSettings.getWechatLogin(activity, 0));
                    String wechatAppId = json.optString("wechat_appid");
                    // A missing or empty app id is stored as an empty string.
                    PrefsHelper.putString(activity, "share_weixin_appid", TextUtils.isEmpty(wechatAppId) ? "" : wechatAppId);
                }
                {
                    // ************** 判断QQ登录按钮参数授权 ***********
                    boolean qqLogin = json.optBoolean("register_qq");
                    RegisterSettings.setQqLogin(activity, qqLogin ? 1 : 0);
                    SdkLog.info("GameInit", "register_qq =", RegisterSettings.getQqLogin(activity, 0));
                }
                {
                    //****************** 判断微博登录参数授权 ********************
                    boolean weiboLogin = json.optBoolean("register_weibo");
                    RegisterSettings.setWeiboLogin(activity, weiboLogin ? 1 : 0);
                    SdkLog.info("GameInit", "register_qq =", RegisterSettings.getWeiboLogin(activity, 0));
                }

                {
                    boolean agreement = json.optBoolean("register_agreement");
                    RegisterSettings.setAgreement(activity, agreement ? 1 : 0);
                    SdkLog.info("GameInit", "register_agreement =", RegisterSettings.getAgreement(activity, 0));
                    CommonLog.logDebug("654okhttp", "register_agreement:" + agreement);
                }
                String qikuUrl = json.optString("qiku", "http://passport.partner.example/update/game.html");
                json.optBoolean("monitor_activity", true);
                json.optBoolean("monitor_webview", false);
                SharedPrefsUtil.putBoolean(activity, "out_ad_show", json.optBoolean("out_ad_show", false));
                String greeting = json.optString("welcome_copy", "");
                SdkLog.info("GameInit", "greeting=", greeting);
                LoginConfigHelper.setLoginSuccessTips(activity, greeting);
                LoginConfigHelper.setPartnerLoginUrl(activity, qikuUrl);
                LoginConfigHelper.setOneKeyLoginOff(activity, simUp);
                // For example, register_sim_type 0 passes true, while a missing key gives 1 and
                // passes false.
                LoginConfigHelper.setQuickRegisterRandomAccountSim(activity, simType == 0);
                LoginConfigHelper.setQuickRegisterRandomAccountNoSim(activity, noSimType == 0);
                // The fallback number applies only when the key is absent; a value that is present
                // but empty is stored as given.
                String smsNumber = json.has("sms_number") ? json.optString("sms_number") : "106900000000000";
                LoginConfigHelper.setUplineNumber(activity, smsNumber);
                SdkLog.info("PHONE_NUMBER", "number=", LoginConfigHelper.getUplineNumber(activity, "0"));
                int updateType = json.optInt("update_type", 0);
                SdkLog.info("GameInit", "----------------------game_update=" + updateType);
                // 0 means no update check. Any other value starts one, with the flag true only for
                // 2, so 1 passes false and 2 passes true.
                if (updateType != 0) {
                    SdkLog.info("GameInit", "before update:game_update=" + updateType);
                    GameUpdater.getInstance().checkUpdate(activity, 2 == updateType);
                }

                String kefuUrl = json.optString("kefu", "https://h5.support.example/?src=sdk");
                String bbsUrl = json.optString("bbs", "http://bbs.forum.example/forum-1163-1.html");
                // Empty URLs are not written, so a key sent with an empty value does not reach the
                // preference.
                if (!TextUtils.isEmpty(bbsUrl)) {
                    SharedPrefsUtil.putString(activity, "bbs_url", bbsUrl);
                    SdkLog.info("GameInit", "saved bbsUrl [" + bbsUrl + "] into preference.");

                }
                if (!TextUtils.isEmpty(kefuUrl)) {
                    SharedPrefsUtil.putString(activity, "kefu_url", kefuUrl);
                    SdkLog.info("GameInit", "saved kefuUrl [" + kefuUrl + "] into preference.");

                }

                // The list is written only when the key is present; a null array is saved as an
                // empty string.
                if (json.has("deep_link")) {
                    JsonArray deepLinkArray = json.getJSONArray("deep_link");
                    SharedPrefsUtil.putString(activity, "deeplink_white_list", deepLinkArray == null ? "" : deepLinkArray.toString());
                    SdkLog.info("GameInit", "saved deeplinkArray [" + (deepLinkArray == null ? "" : deepLinkArray.toString()) + "] into preference.");

                }

                if (json.has("packages")) {
                    JsonArray packageArray = json.getJSONArray("packages");
                    // A null or empty array skips the handler; otherwise its entries are copied in
                    // order into a String array.
                    if (packageArray != null && packageArray.length() > 0) {
                        int count = packageArray.length();
                        String[] packages = new String[count];
                        for (int index = 0; index < count; index++) {
                            packages[index] = packageArray.getString(index);
                        }
                        new PackageListHandler().handle(packages, activity);
                    }
                }
            } catch (Throwable e) {
                // Throwable is caught, so errors as well as exceptions end parsing here. The stack
                // trace is printed and the error logged, and nothing is rethrown.
                e.printStackTrace();
                SdkLog.error("GameInit", "parse server ret error: ", e);
            }
        }
    }
}
