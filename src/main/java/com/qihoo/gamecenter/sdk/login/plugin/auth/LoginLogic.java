/*
 * Runs one login attempt for the plugin and handles its result. Per-attempt fields (login type,
 * user name, tokens, credentials) become LoginParams that an AccountAgent sends. The reply comes
 * back through a wrapped AuthCallback into onLoginReturn, which waits for the ThreadSync queue
 * when it is busy. It then goes to onLoginResult, which saves cookie data, records stats and
 * either answers the listener at once or hands the answer to a target-account activity or an
 * AutoLoginTask. The static currentListener marks the live attempt, so replies for any other
 * listener are dropped. resetLoginState clears the per-attempt fields before a new attempt.
 */
package com.qihoo.gamecenter.sdk.login.plugin.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ChannelInfo;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.account.IdConverter;
import com.qihoo.gamecenter.sdk.common.net.SdkConfig;
import com.qihoo.gamecenter.sdk.common.stat.StatConstants;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.ThreadSync;
import com.qihoo.gamecenter.sdk.login.plugin.LoginSource;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.bindutil.BindUtils;
import com.qihoo.gamecenter.sdk.login.plugin.database.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.guide.AutoLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.login.UserManager;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginViewHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.ErrorDialogHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.StatLogger;
import com.qihoo.sdkplugging.stat.PluginStat;

import app.json.JsonException;
import app.json.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

public class LoginLogic {
   /**
    * Static, so it is shared by every LoginLogic instance. Only the listener stored here passes
    * isListenerValid, and setCurrentListener cancels the one it replaces.
    */
   public static AuthCallback currentListener = null;
   public Context context = null;
   public Intent intent = null;
   public UserManager accountManager = null;
   public AccountAgent loginHelper = null;
   /**
    * Zero means no type has been chosen yet. canAutoLoginBySdkSelf and loginByCachedQt only set a
    * type while it is still zero, so an earlier choice wins. createLoginParams sends this value as
    * the login step.
    */
   public int loginType = 0;
   public LoginLogic.Credentials credentials = null;
   /**
    * saveQtToken saves the login account only while this is true.
    */
   public boolean tokenParamSet = false;
   public boolean isAutoLogin = false;
   public String userName = null;
   public String qt = null;
   /**
    * Set in startLogin. onLoginSuccess and onLoginResult subtract it from the current time to
    * report login cost.
    */
   public long loginStartTime;
   /**
    * Filled from a cached qt. createLoginParams passes it as the params' app id, which startLogin
    * logs masked for step 4.
    */
   public String accessToken = null;
   public String extraParam = null;
   public boolean skipUi = false;
   public boolean allowAutoLogin = true;
   public LoginLogic.LoginDoneCallback loginDoneCallback = null;
   /**
    * While another task holds this lock, onLoginReturn waits on a worker thread for it to be
    * released before handling a result.
    */
   public ThreadSync taskQueue = new ThreadSync();
   /**
    * Cleared once a login result is being handled; only resetLoginState sets it back to true.
    */
   public boolean canLogin = true;
   /**
    * Callback of the most recent AutoLoginTask. createLoginTask and resetLoginState cancel it so
    * an older task's callbacks do nothing.
    */
   public AutoLoginTask.AutoLoginCallback pendingTask = null;
   public boolean isReady = true;
   /**
    * Set by statOnLoginReturn once a result has been recorded, and cleared by resetLoginState.
    */
   public boolean loginReturned = false;
   /**
    * Accounts whose login failed while the AccountAgent was cancelled. A later successful login
    * removes the account again. resetLoginState does not clear this set.
    */
   public HashSet failedAccounts = new HashSet();
   /**
    * When it equals userName, startLogin and reLogin resume through restartLogin instead of a
    * fresh doLogin, and startLogin keeps LoginInfo.
    */
   public String pendingAccount = null;
   /**
    * Pushed into LoginInfo by restartLogin before authentication resumes.
    */
   public String sessionKey = null;
   /**
    * When a successful login matches this account, onLoginResult opens the SDK activity before
    * answering the listener, then clears this field.
    */
   public String targetAccount = null;
   /**
    * Passed to every doLogin in startLogin and reLogin. While true, an errno of -3 is not retried.
    */
   public static boolean trustAllCert = false;

   /**
    * accountManager stays null until createAccountManager runs. canAutoLoginBySdkSelf and
    * saveUserNameAndPwd dereference it, so that call must come first.
    */
   public LoginLogic(Context context, Intent intent) {
      this.context = context;
      this.intent = intent;
      this.loginHelper = new AccountAgent(context, intent);
   }

   // Hides credentials in log output.
   private static String mask(String secret) {
      // A null secret logs as "null" and an empty one as an empty string; any other value logs as
      // "***".
      return TextUtils.isEmpty(secret) ? String.valueOf(secret) : "***";
   }

   private void cancelPendingTask() {
      if(this.pendingTask != null) {
         this.pendingTask.cancel();
      }

   }

   public String getUserName() {
      return this.userName;
   }

   public UserManager getAccountManager() {
      return this.accountManager;
   }

   public AuthCallback getCurrentListener() {
      return currentListener;
   }

   public boolean isSkipUi() {
      return this.skipUi;
   }

   public boolean isAllowAutoLogin() {
      return this.allowAutoLogin;
   }

   /**
    * Passes through the AccountAgent's own finished-auth state.
    */
   public boolean isLoginHelperReady() {
      return this.loginHelper.isAuthFinished();
   }

   /**
    * The three lock methods synchronize on this instance, but the lock state itself lives in
    * taskQueue.
    */
   public synchronized void acquireTaskLock() {
      this.taskQueue.lock();
   }

   public synchronized void releaseTaskLock() {
      this.taskQueue.unlock();
   }

   public synchronized boolean isTaskLocked() {
      return this.taskQueue.isBusy();
   }

   public synchronized boolean canLogin() {
      return this.canLogin;
   }

   public synchronized boolean isReady() {
      return this.isReady;
   }

   public boolean isLoginReturned() {
      return this.loginReturned;
   }

   /**
    * Setting the listener to null cancels the active one first, so replies still in flight fail
    * isListenerValid. The task queue is then finished and the agent reset. failedAccounts,
    * pendingAccount, sessionKey, targetAccount, the UI flags and accountManager are left
    * unchanged.
    */
   public void resetLoginState() {
      Logger.log("Plugin.LoginLogic", new Object[]{"resetLoginState Entry!"});
      setCurrentListener((AuthCallback)null);
      this.loginType = 0;
      this.credentials = null;
      this.tokenParamSet = false;
      this.isAutoLogin = false;
      this.userName = null;
      this.qt = null;
      this.accessToken = null;
      this.extraParam = null;
      this.setCanLogin(true);
      this.setReady(true);
      this.cancelPendingTask();
      this.loginReturned = false;
      this.taskQueue.finish();
      this.loginHelper.reset();
   }

   /**
    * A null manager gives false. Otherwise this is true only when at least one local user exists
    * and no last qt is stored in prefs.
    */
   public boolean isQtMissing() {
      if(this.accountManager == null) {
         return false;
      }

      return this.accountManager.getLocalUsers() != null
            && this.accountManager.getLocalUsers().size() > 0
            && TextUtils.isEmpty(PrefsHelper.getLastQt(this.context));
   }

   /**
    * A hidden guide gives 0, and an intent without "guide_flg" gives 2. Otherwise the intent's
    * value is used, with flag 2 removed through LoginModuleUtils.clearFlag when the user refused
    * binding or the bind setting is enabled for the current qid.
    */
   private int resolveGuideFlag(boolean hideGuide) {
      if(hideGuide) {
         return 0;
      }

      if(!this.intent.hasExtra("guide_flg")) {
         return 2;
      }

      int guideFlag = this.intent.getIntExtra("guide_flg", 0);
      if(LoginModuleUtils.hasFlag(guideFlag, 2)) {
         boolean refuseBind = BindUtils.isRefuseBind(this.context);
         boolean settingEnabled = BindUtils.isSettingEnabled(this.context, LoginInfo.getQid());
         if(refuseBind || settingEnabled) {
            guideFlag = LoginModuleUtils.clearFlag(guideFlag, 2);
         }
      }

      return guideFlag;
   }

   public void setAutoLogin(boolean isAutoLogin) {
      this.isAutoLogin = isAutoLogin;
   }

   public void setExtraParam(String extraParam) {
      this.extraParam = extraParam;
   }

   public void setTargetAccount(String targetAccount) {
      this.targetAccount = targetAccount;
   }

   /**
    * Checks whether the last saved user can be logged in again without input. When applyLogin is
    * false, nothing but the answer changes, so callers can ask first and apply later. No last
    * user, or an empty user name, gives false.
    */
   public boolean canAutoLoginBySdkSelf(boolean applyLogin) {
      Logger.log("Plugin.LoginLogic", new Object[]{"canAutoLoginBySdkSelf Entry! ", Boolean.valueOf(applyLogin)});
      boolean canAutoLogin = false;
      UserManager.UserEntry currUser = this.accountManager.getLastUser();
      Logger.log("Plugin.LoginLogic", new Object[]{"canAutoLoginBySdkSelf currUserInfo = " + currUser});
      if(currUser != null) {
         String name = currUser.getUsername();
         Logger.log("Plugin.LoginLogic", new Object[]{"canAutoLoginBySdkSelf currUserInfo name= " + name});
         if(!TextUtils.isEmpty(name)) {
            boolean detected = true;
            String pwd = currUser.getPassword();
            Logger.log("Plugin.LoginLogic", new Object[]{"canAutoLoginBySdkSelf currUserInfo pwd= " + mask(pwd)});
            // A stored password of exactly 32 characters counts as usable. Anything else needs a
            // qt cached for that account. For example, an empty password plus a cached qt with
            // applyLogin true sets accessToken, type 4 if still zero, userName and isAutoLogin,
            // then returns true.
            if(TextUtils.isEmpty(pwd) || pwd.length() != 32) {
               String cachedQt = UserTokenDbHelper.getInstance(this.context).getQtByAccount(name);
               if(!TextUtils.isEmpty(cachedQt)) {
                  if(applyLogin) {
                     this.setAccessToken(cachedQt);
                     if(this.getLoginType() == 0) {
                        this.setLoginType(4);
                     }
                  }

                  Logger.log("Plugin.LoginLogic", new Object[]{"detect can auto login by cached qt!"});
               } else {
                  // No password and no cached qt: nothing is applied and the method returns false.
                  detected = false;
               }
            } else {
               Logger.log("Plugin.LoginLogic", new Object[]{"detect can auto login by username and pwd!"});
               // Password path: type 2 is only set while no type is chosen yet.
               if(this.getLoginType() == 0 && applyLogin) {
                  this.setLoginType(2);
               }
            }

            if(detected && applyLogin) {
               this.setUserName(name);
               this.setAutoLogin(true);
            }

            canAutoLogin = detected;
         }
      }

      return canAutoLogin;
   }

   public int getLoginType() {
      return this.loginType;
   }

   public boolean isAutoLogin() {
      return this.isAutoLogin;
   }

   public void setSkipUi(boolean skipUi) {
      this.skipUi = skipUi;
   }

   public void setAllowAutoLogin(boolean allowAutoLogin) {
      this.allowAutoLogin = allowAutoLogin;
   }

   // Replaces the active listener; the previous one is cancelled.
   public static synchronized void setCurrentListener(AuthCallback listener) {
      if(currentListener != listener && currentListener != null) {
         currentListener.cancel();
      }

      currentListener = listener;
   }

   private synchronized void setCanLogin(boolean canLogin) {
      this.canLogin = canLogin;
   }

   private synchronized void setReady(boolean isReady) {
      this.isReady = isReady;
   }

   public void setTokenParamSet(boolean tokenParamSet) {
      this.tokenParamSet = tokenParamSet;
   }

   public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
   }

   public void setQt(String qt) {
      this.qt = qt;
   }

   /**
    * Resumes through the agent's doAuth rather than doLogin, after restoring the session key into
    * LoginInfo. Clearing pendingAccount makes the next startLogin send a fresh doLogin.
    */
   public void restartLogin(AuthCallback listener) {
      LoginInfo.setSessionKey(this.sessionKey);
      this.loginHelper.doAuth(listener);
      this.pendingAccount = null;
   }

   public static boolean isTrustAllCert() {
      return trustAllCert;
   }

   public static void setTrustAllCert(boolean trustAll) {
      trustAllCert = trustAll;
   }

   /**
    * Valid only when a current listener exists, is not cancelled and is this very object. Callers
    * drop the result without notifying anyone when this returns false.
    */
   private boolean isListenerValid(AuthCallback listener) {
      AuthCallback current = currentListener;
      if(current != null && !current.isCancelled()) {
         if(currentListener != listener) {
            Logger.log("Plugin.LoginLogic", new Object[]{"current login is a new one"});
            return false;
         }

         return true;
      }

      Logger.log("Plugin.LoginLogic", new Object[]{"current login listener is invalid"});
      return false;
   }

   /**
    * Stores the last account and sets the pref flag that marks binding to be run.
    */
   private void saveAccountAndBind(String account) {
      PrefsHelper.saveLastAccount(this.context, account);
      PrefsHelper.putBoolean(this.context, "gamecenter_sdk_plugin_key_excute_bind", true);
   }

   /**
    * The credentials check only logs. The account is saved only when tokenParamSet is true and
    * LoginInfo already holds a non-empty qt.
    */
   private void saveQtToken(String account) {
      if(this.tokenParamSet) {
         if(this.credentials != null) {
            Logger.log("Plugin.LoginLogic", new Object[]{"Token param have data"});
         }

         String currentQt = LoginInfo.getQt();
         if(!TextUtils.isEmpty(currentQt)) {
            Logger.log("Plugin.LoginLogic", new Object[]{"save qt: " + mask(currentQt)});
            LoginModuleUtils.saveLoginAccount(this.context, account);
         }

      }
   }

   /**
    * Order matters here. SSL login is switched off, and debug mode is taken from the intent.
    * LoginInfo is cleared unless a pending login for the same account is resumed. The start time
    * is stamped, and the listener is made current, which cancels any older attempt before the
    * request goes out.
    */
   public void startLogin(final AuthCallback listener, final LoginParams params) {
      SdkConfig.setSslLoginEnabled(false);
      if(this.intent != null) {
         LoginInfo.setDebugMode(this.intent.getBooleanExtra("social_share_debug", false));
      }

      StatReporter.reportStat(this.context, "360sdk_login_start");
      // LoginInfo survives only when restartLogin will resume the same account.
      if(this.pendingAccount == null || !this.pendingAccount.equals(this.userName)) {
         LoginInfo.clearLoginInfo();
      }

      this.loginStartTime = System.currentTimeMillis();
      setCurrentListener(listener);
      Logger.log("Plugin.LoginLogic", new Object[]{"login method = ", Integer.valueOf(params.getLoginStep())});
      Logger.log("Plugin.LoginLogic", new Object[]{"login account = ", params.getUserName()});
      if(params.getLoginStep() == 4) {
         Logger.log("Plugin.LoginLogic", new Object[]{"login qt = ", mask(params.getAppId())});
      }

      // handled makes only the first reply count; later calls on the same wrapper are ignored.
      AuthCallback callback = new AuthCallback() {
         public boolean handled = false;

         @Override
         public void onResult(JsonObject res) {
            Logger.log("Plugin.LoginLogic", new Object[]{"login returned, returned before:", Boolean.valueOf(this.handled)});
            if(!this.handled) {
               this.handled = true;
               // errno -3 without trust-all: show the SSL login notice and retry through reLogin
               if(LoginLogic.this.checkErrnoMinus3(res) && !LoginLogic.isTrustAllCert()) {
                  // The retry runs with SSL login enabled. reLogin's own callback has no errno -3
                  // branch, so there is at most one retry per attempt.
                  SdkConfig.setSslLoginEnabled(true);
                  HashMap map = new HashMap();
                  // The event's method field is the login step as text.
                  map.put("method", params != null ? "" + params.getLoginStep() : "");
                  EventReporter.report(LoginLogic.this.context, "pluginmain_ssl_login_show", map);
                  LoginLogic.this.reLogin(listener, params);
               } else {
                  LoginLogic.this.onLoginReturn(params.getUserName(), res, listener);
               }
            }
         }
      };
      if(this.pendingAccount != null && this.pendingAccount.equals(this.userName)) {
         this.restartLogin(callback);
         return;
      }

      // Sends the request with the static trustAllCert flag.
      this.loginHelper.doLogin(callback, params, true, trustAllCert);
   }

   /**
    * Resends the same params without resetting LoginInfo, the listener or the start time, so the
    * cost reported later still counts from the first try. A reply goes straight to onLoginReturn.
    */
   private void reLogin(final AuthCallback listener, final LoginParams params) {
      AuthCallback callback = new AuthCallback() {
         public boolean handled = false;

         @Override
         public void onResult(JsonObject res) {
            Logger.log("Plugin.LoginLogic", new Object[]{"reLogin returned, returned before:", Boolean.valueOf(this.handled)});
            if(!this.handled) {
               this.handled = true;
               LoginLogic.this.onLoginReturn(params.getUserName(), res, listener);
            }
         }
      };
      if(this.pendingAccount != null && this.pendingAccount.equals(this.userName)) {
         this.restartLogin(callback);
         return;
      }

      this.loginHelper.doLogin(callback, params, true, trustAllCert);
   }

   /**
    * An empty account returns false with no reset. Otherwise all login state is reset first, which
    * also cancels the current listener. loginType is zero after the reset, so the method returns
    * true only when a qt is cached for the account, leaving type 4, the token and the user name
    * set.
    */
   public boolean loginByCachedQt(String account) {
      if(TextUtils.isEmpty(account)) {
         return false;
      } else {
         this.resetLoginState();
         String cachedQt = UserTokenDbHelper.getInstance(this.context).getQtByAccount(account);
         if(!TextUtils.isEmpty(cachedQt)) {
            this.setAccessToken(cachedQt);
            if(this.getLoginType() == 0) {
               this.setLoginType(4);
            }
         }

         if(this.getLoginType() != 0) {
            this.setUserName(account);
            return true;
         }

         return false;
      }
   }

   /**
    * Removes the top-level "user" and data.qid from the result in place. The listener later gets
    * this same object, so it never sees those fields. Errors while removing are ignored.
    */
   private void trimLoginResult(JsonObject res) {
      Logger.log("Plugin.LoginLogic", new Object[]{"trimLoginResult"});
      if(res != null) {
         try {
            if(res.has("user")) {
               res.remove("user");
            }

            JsonObject data = res.optJSONObject("data");
            if(data != null && data.has("qid")) {
               data.remove("qid");
            }
         } catch (Exception ignored) {
         }
      }

   }

   /**
    * When the task queue is free, canLogin and ready are both cleared and the result is handled on
    * this thread. When it is busy, a new thread blocks until the queue is free, then posts the
    * handling back.
    */
   private void onLoginReturn(final String account, final JsonObject res, final AuthCallback listener) {
      Logger.log("Plugin.LoginLogic", new Object[]{"onLoginReturn res = ", res});
      // The Handler binds to the calling thread's Looper, so this method must be called on a
      // thread that has one.
      final Handler handler = new Handler();
      if(this.taskQueue.isBusy()) {
         // Wait on a worker thread until the task queue is free, then continue on the handler thread.
         Runnable waiter = new Runnable() {
            public void run() {
               LoginLogic.this.taskQueue.waitUntilFree();
               handler.post(new Runnable() {
                  public void run() {
                     LoginLogic.this.setCanLogin(false);
                     LoginLogic.this.onLoginResult(account, res, listener);
                  }
               });
            }
         };
         new Thread(waiter).start();
      } else {
         this.setCanLogin(false);
         this.setReady(false);
         this.onLoginResult(account, res, listener);
      }
   }

   /**
    * Only an integer errno of exactly -3 counts. A null result, or a getInt call that throws JsonException,
    * gives false.
    */
   private boolean checkErrnoMinus3(JsonObject res) {
      if(res != null) {
         try {
            if(res.getInt("errno") == -3) {
               return true;
            }
         } catch (JsonException e) {
            e.printStackTrace();
         }
      }

      return false;
   }

   /**
    * Nothing is shown for a null result or any errno other than 0; a missing errno counts as -1.
    * On success the account view is shown only for auto logins or an "autologin_noui" intent, and
    * never when "hide_wellcom" is set.
    */
   private void checkAndShowWelcome(String account, JsonObject res) {
      if(res == null) {
         return;
      }

      try {
         if(res.optInt("errno", -1) != 0) {
            Logger.log("Plugin.LoginLogic", new Object[]{"login error return!"});
            return;
         }
      } catch (Exception e) {
         Logger.logError("Plugin.LoginLogic", new Object[]{"check show wellcome error!", e});
         return;
      }

      if((this.isAutoLogin || this.intent.getBooleanExtra("autologin_noui", false))
            && !this.intent.getBooleanExtra("hide_wellcom", false)) {
         Logger.log("Plugin.LoginLogic", new Object[]{"show Wellcome UI!"});
         this.loginWithAccount(account, null);
      }

   }

   /**
    * Shows the account view for the user360 login source. A null account shows nothing.
    */
   public void loginWithAccount(String account, String extra) {
      this.showAccountView(account, LoginSource.get(LoginSource.SourceType.user360), extra);
   }

   /**
    * The save order matters. saveCookieData fills LoginInfo first. saveTokenAccountAndQT then
    * reads LoginInfo's qid and qt and stores the full result text. trimLoginResult runs last, so
    * the stored text still holds the fields it strips.
    */
   public void onLoginSuccess(JsonObject res, String userName, String pwd, boolean isPwdChanged) {
      Logger.log("Plugin.LoginLogic", new Object[]{"[onLoginSuccess] userName=" + userName + ", pwd=" + mask(pwd)
            + ", isPwdChanged=" + isPwdChanged});
      StatLogger.logEvent("jw", "type:" + this.getLoginType());
      // The cookie flag is true unless the intent marks this as an in-SDK call.
      CookieStore.setCookieFlag(!this.intent.getBooleanExtra("is_in_sdk_call", false));
      Logger.log("Plugin.LoginLogic", new Object[]{"onLoginSuccess Entry!"});
      // A success removes the account from the failed set.
      if(this.failedAccounts.contains(userName)) {
         this.failedAccounts.remove(userName);
      }

      this.saveCookieData(res, userName);
      this.saveUserNameAndPwd(userName, pwd, this.isAutoLogin, isPwdChanged);
      this.saveAccountAndBind(userName);
      this.saveQtToken(userName);
      this.saveTokenAccountAndQT(res, userName);
      this.trimLoginResult(res);
      Logger.log("Plugin.LoginLogic", new Object[]{"[LoginCookieUtils info] username=" + LoginInfo.getUsername()
            + ", nick=" + LoginInfo.getNick() + ", qid=" + LoginInfo.getQid() + ", usermail="
            + LoginInfo.getUserMail() + ", token=" + mask(LoginInfo.getToken())});
      PrefsHelper.markLoginDone(this.context, true);
      Logger.log("Plugin.LoginLogic", new Object[]{"login cost = " + (System.currentTimeMillis() - this.loginStartTime)});
   }

   /**
    * If the result has no "data" object, getJSONObject throws after the user name and account type
    * are already set. The error is logged and the access token is left unset.
    */
   private void saveCookieData(JsonObject res, String account) {
      if(res != null) {
         try {
            LoginInfo.setUserName(account);
            LoginInfo.setAccountType(IdConverter.getAccountType(account));
            LoginInfo.setAccessToken(res.getJSONObject("data").optString("access_token", ""));
         } catch (Throwable e) {
            Logger.logError("Plugin.LoginLogic", new Object[]{"save cookie data error! ", e});
         }

      }
   }

   /**
    * Maps the attempt's state onto params. qt becomes the login account and loginType the login
    * step. The credentials' pwd and qt become the return URL and extra data, accessToken the app
    * id and extraParam the callback URL. Empty values stay unset, and the session id is only set
    * along with a non-empty openId.
    */
   public LoginParams createLoginParams(boolean silentLogin, boolean showDialog, String openId, String sessionId) {
      LoginParams params = new LoginParams();
      params.setSilentLogin(silentLogin);
      if(!TextUtils.isEmpty(openId)) {
         params.setOpenId(openId);
         params.setSessionId(sessionId);
      }

      params.setLoginAccount(this.qt);
      params.setShowDialog(showDialog);
      params.setUserName(this.userName);
      params.setLoginStep(this.loginType);
      if(this.credentials != null) {
         params.setReturnUrl(this.credentials.getPwd());
         params.setExtraData(this.credentials.getQt());
      }

      if(!TextUtils.isEmpty(this.accessToken)) {
         params.setAppId(this.accessToken);
      }

      if(!TextUtils.isEmpty(this.extraParam)) {
         params.setCallbackUrl(this.extraParam);
      }

      return params;
   }

   /**
    * Hands the logout for the account to the AccountAgent.
    */
   public void dispatchRequest(LogoutCallback callback, String account) {
      this.loginHelper.runLogout(callback, account);
   }

   /**
    * Both branches record the user with the literal "auto", so the pwd argument is only logged,
    * masked. findUser needs accountManager to exist.
    */
   private void saveUserNameAndPwd(String userName, String pwd, boolean isManualLogin, boolean isPwdChanged) {
      Logger.log("Plugin.LoginLogic", new Object[]{"saveUserNameAndPwd Entry!"});
      Logger.log("Plugin.LoginLogic", new Object[]{"userName = " + userName});
      Logger.log("Plugin.LoginLogic", new Object[]{"pwd = " + mask(pwd)});
      Logger.log("Plugin.LoginLogic", new Object[]{"isManualLogin = " + isManualLogin});
      Logger.log("Plugin.LoginLogic", new Object[]{"isPwdChanged = " + isPwdChanged});
      Logger.log("Plugin.LoginLogic", new Object[]{"logintype = " + this.loginType});
      UserManager.UserEntry user = this.accountManager.findUser(userName);
      if(2 == this.loginType || user != null && user.isMd5Password()) {
         Logger.log("Plugin.LoginLogic", new Object[]{"convertedPwd = " + "auto"});
         this.accountManager.recordUser(userName, "auto");
      } else {
         this.accountManager.recordUser(userName, "auto");
      }
   }

   /**
    * A null account shows nothing.
    */
   private void showAccountView(String account, String source, String extra) {
      if(account != null) {
         LoginViewHelper.getInstance(this.context, extra).show(account, source);
      }
   }

   /**
    * Drops the result when the listener is no longer current. Otherwise the last account is saved
    * even on failure. On success the listener is answered in one of three ways: by the SDK
    * activity's callback for the target account, by an AutoLoginTask when a guide flag applies, or
    * directly. Stats and login cost are recorded in every case that gets past the listener check,
    * including deferred ones.
    */
   public void onLoginResult(final String account, final JsonObject res, final AuthCallback listener) {
      if(!this.isListenerValid(listener)) {
         return;
      }

      PrefsHelper.saveLastAccount(this.context, account);
      // A missing errno reads as -1 and is treated as a failure.
      int errno = res.optInt("errno", -1);
      if(errno == 0) {
         this.saveCookieData(res, account);
      }

      boolean hideGuide = this.intent.getBooleanExtra("hide_guide", false);
      int guideFlag = this.resolveGuideFlag(hideGuide);
      if(errno != 0) {
         // A failed login clears the stored token for the account, but only once the agent reports
         // the login finished.
         if(this.loginHelper.isLoginFinished()) {
            UserTokenDbHelper.getInstance(this.context).updateTokenByAccount(account, "");
         }

         if(this.loginHelper.isCancelled() && !this.failedAccounts.contains(account)) {
            this.failedAccounts.add(account);
         }
      }

      // true while a follow-up screen will deliver the result to the listener
      boolean deferred = true;
      if(errno == 0) {
         HashMap map = new HashMap();
         map.put("from", "host");
         map.put("re_status", "success");
         PluginStat.record("login_end", map);
         // For example, with targetAccount "a" and account "a", the result waits for the
         // activity's onFinished. The field is then cleared so later logins skip this path.
         if(!TextUtils.isEmpty(this.targetAccount) && this.targetAccount.equals(account)) {
            Intent sdkIntent = new Intent();
            sdkIntent.putExtra("is_in_sdk_call", true);
            sdkIntent.putExtra("function_code", 269);
            sdkIntent.putExtra("screen_orientation", this.intent.getBooleanExtra("screen_orientation", true));
            sdkIntent.putExtra("login_name", account);
            LoginModuleUtils.invokeSdkActivity(this.context, sdkIntent, new IDispatcherCallback() {
               @Override
               public void onFinished(String data) {
                  LoginLogic.this.checkAndShowWelcome(account, res);
                  listener.onResult(res);
               }
            });
            this.targetAccount = null;
         } else if(!hideGuide && guideFlag != 0) {
            // The pending callback, not this method, answers the listener once the guide task
            // finishes.
            AutoLoginTask.AutoLoginCallback task = this.createLoginTask(listener, res, account);
            AutoLoginTask autoLoginTask = new AutoLoginTask(this.context, this.isSkipUi(), this.isAllowAutoLogin(), guideFlag);
            autoLoginTask.start(account, task);
         } else {
            deferred = false;
         }
      } else {
         deferred = false;
      }

      // Immediate path: a failure clears LoginInfo before the listener sees the result, and the
      // welcome view can only appear on success.
      if(!deferred) {
         this.setReady(false);
         if(errno != 0) {
            LoginInfo.clearLoginInfo();
         }

         this.checkAndShowWelcome(account, res);
         listener.onResult(res);
      }

      this.statOnLoginReturn(account, res);
      long cost = System.currentTimeMillis() - this.loginStartTime;
      ErrorDialogHelper.reportLoginCost(this.context, cost);
   }

   /**
    * Any earlier pending callback is cancelled so an older AutoLoginTask cannot reach the
    * listener. welcomeChecked shows the welcome view at most once across tryLogin and onResult.
    * tryLogin returns false when this callback is cancelled or the listener is stale, and
    * otherwise marks the attempt not ready and notifies loginDoneCallback.
    */
   private AutoLoginTask.AutoLoginCallback createLoginTask(final AuthCallback listener, final JsonObject res, final String account) {
      if(this.pendingTask != null) {
         this.pendingTask.cancel();
         this.pendingTask = null;
      }

      this.pendingTask = new AutoLoginTask.AutoLoginCallback() {
         public boolean cancelled = false;
         public boolean welcomeChecked = false;

         @Override
         public boolean tryLogin() {
            if(this.cancelled || !LoginLogic.this.isListenerValid(listener)) {
               return false;
            }

            LoginLogic.this.setReady(false);
            if(!this.welcomeChecked) {
               LoginLogic.this.checkAndShowWelcome(account, res);
               this.welcomeChecked = true;
            }

            if(LoginLogic.this.loginDoneCallback != null) {
               LoginLogic.this.loginDoneCallback.onReady();
            }

            return true;
         }

         @Override
         public void cancel() {
            this.cancelled = true;
         }

         @Override
         public void onResult(JsonObject result) {
            if(this.cancelled || !LoginLogic.this.isListenerValid(listener)) {
               return;
            }

            if(!this.welcomeChecked) {
               LoginLogic.this.checkAndShowWelcome(account, res);
               this.welcomeChecked = true;
            }

            // Sends the original login result; the task's own result argument is ignored.
            listener.onResult(res);
         }
      };
      return this.pendingTask;
   }

   /**
    * Builds one stats map for both outcomes. The error message goes through LoginErrors, and any
    * parse error leaves errno at -1. It also sets loginReturned. The extra success events are sent
    * only when the matching channel switch equals 1.
    */
   private void statOnLoginReturn(String account, JsonObject res) {
      int errno = -1;
      String errmsg = "";

      try {
         errno = res.optInt("errno", -1);
         errmsg = res.optString("errmsg", "");
         errmsg = LoginErrors.getMessage(errno, errmsg);
      } catch (Exception e) {
         DebugFlags.logError("Plugin.LoginLogic", "statOnLoginReturn Error!", e);
      }

      HashMap map = new HashMap();
      map.put("login_is_auto", this.isAutoLogin ? "true" : "false");
      int accountType = IdConverter.getAccountType(account);
      // Account type 1 is "mail" and 2 is "phone"; any other value, such as 0, is reported as
      // "user_name".
      map.put("login_account_type", 1 == accountType ? "mail" : 2 == accountType ? "phone" : "user_name");
      if(errno != 0) {
         map.put("login_error_msg", errmsg);
         map.put("login_error_no", "" + errno);
      }

      this.loginReturned = true;
      int loginType = this.getLoginType();
      map.put("login_from_type", "" + loginType);
      map.put("trustAllCer", isTrustAllCert() ? "true" : "false");
      map.put("lastqid", LoginInfo.getLastQid(this.context));
      DeviceUtil.onEvent(this.context, errno == 0 ? "360sdk_login_success" : "360sdk_login_failed", map);
      if(errno == 0) {
         CommonLog.logDebug("devlog", new Object[]{"====我是成功结果====type:" + loginType});
      } else {
         CommonLog.logDebug("devlog", new Object[]{"失败了别找我好么,type=" + loginType});
      }

      // This debug line lists the login type codes that login_from_type reports.
      CommonLog.logDebug("devlog", new Object[]{"0:未知; 1:助手服务登录; 2:用户密码登录; 3:临时Token登录; 4使用token登录; 5:使用短信校验码登录"});
      if(errno == 0) {
         DeviceUtil.onEvent(this.context, StatConstants.EVENT_LOGIN_OK, map);
         if(ChannelInfo.getSwitchD(this.context) == 1) {
            DeviceUtil.onEvent(this.context, StatConstants.EVENT_LOGIN_OK_SWITCH_D, map);
         }

         if(ChannelInfo.getSwitchB(this.context) == 1) {
            DeviceUtil.onEvent(this.context, StatConstants.EVENT_LOGIN_OK_SWITCH_B, map);
         }
      }

   }

   /**
    * A missing data object or access_token throws; the error is caught and nothing is stored. The
    * current qid is written into data before the result is serialized, so the stored text includes
    * it. The row is added only when the token, the text, the account and LoginInfo's qt are all
    * non-empty.
    */
   private void saveTokenAccountAndQT(JsonObject res, String account) {
      Logger.log("Plugin.LoginLogic", new Object[]{"saveTokenAccountAndQT Entry! account: " + account + " res: " + res});
      UserTokenDbHelper dbHelper = UserTokenDbHelper.getInstance(this.context);
      if(dbHelper != null) {
         String currentQt = LoginInfo.getQt();
         String token = null;
         String resText = null;

         try {
            JsonObject data = res.getJSONObject("data");
            token = data.getString("access_token");
            data.put("qid", LoginInfo.getQid());
            resText = res.toString();
         } catch (Exception e) {
            Logger.logError("Plugin.LoginLogic", new Object[]{"saveTokenAccountAndQT Exception!", e});
         }

         if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(resText) && !TextUtils.isEmpty(account)
               && !TextUtils.isEmpty(currentQt)) {
            dbHelper.addUserInfo(account, token, currentQt, resText);
            LoginInfo.setAccessToken(token);
         }

      }
   }

   public void setCredentials(LoginLogic.Credentials credentials) {
      this.credentials = credentials;
   }

   public void setLoginDoneCallback(LoginLogic.LoginDoneCallback loginDoneCallback) {
      this.loginDoneCallback = loginDoneCallback;
   }

   public void setLoginType(int loginType) {
      this.loginType = loginType;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }

   /**
    * Must run before any method that uses accountManager.
    */
   public UserManager createAccountManager(LinkedList list) {
      this.accountManager = new UserManager(this.context, list);
      return this.accountManager;
   }

   /**
    * Sends a silent request with the dialog enabled and without trust-all. On success the returned
    * qid becomes the last qid. If data holds a "qoauth_token" JSON string with an access_token, it
    * is wrapped as a normal success and goes through onLoginReturn. Any other reply goes straight
    * to the listener, skipping the listener check, saves and stats.
    */
   public void startSilentLogin(final AuthCallback listener) {
      final LoginParams params = this.createLoginParams(true, true, null, null);
      setCurrentListener(listener);
      AuthCallback callback = new AuthCallback() {
         public boolean handled = false;

         @Override
         public void onResult(JsonObject res) {
            if(this.handled) {
               return;
            }

            this.handled = true;
            try {
               int errno = res.optInt("errno", -1);
               res.optString("errmsg", "");
               if(errno == 0) {
                  JsonObject data = res.optJSONObject("data");
                  if(data != null && data.has("qid")) {
                     LoginInfo.setLastQid(LoginLogic.this.context, data.getString("qid"));
                  }

                  String oauthToken = JsonUtil.getString(data, "qoauth_token");
                  if(!TextUtils.isEmpty(oauthToken)) {
                     try {
                        JsonObject tokenData = new JsonObject(oauthToken);
                        String serverCode = tokenData.optString("server_code", "");
                        // A usable token is reported as a regular login result
                        if(tokenData.has("access_token")) {
                           JsonObject result = new JsonObject();
                           // For example, a qoauth_token of {"access_token":"t","server_code":"s"}
                           // becomes {"errno":0,"data":{...},"server_code":"s"}.
                           result.put("errno", 0);
                           result.put("data", tokenData);
                           result.put("server_code", serverCode);
                           LoginLogic.this.onLoginReturn(params.getUserName(), result, listener);
                           return;
                        }
                     } catch (Exception e) {
                        CommonLog.logError("Plugin.LoginLogic", "handle s Token Result error!", e);
                     }
                  }
               }
            } catch (Throwable e) {
               e.printStackTrace();
            }

            listener.onResult(res);
         }
      };
      this.loginHelper.doLogin(callback, params, false, false);
   }

   /**
    * Holds a user name, password and qt. createLoginParams reads only the password and the qt.
    */
   public static class Credentials {
      public String userName = null;
      public String pwd = null;
      public String qt = null;

      public Credentials(String userName, String pwd, String qt) {
         this.userName = userName;
         this.pwd = pwd;
         this.qt = qt;
      }

      public String getPwd() {
         return this.pwd;
      }

      public String getQt() {
         return this.qt;
      }
   }

   /**
    * Notified from the auto-login callback's tryLogin, after the welcome check, when the attempt
    * is ready.
    */
   public interface LoginDoneCallback {
      void onReady();
   }
}
