/*
 * Runs one payment session inside a host activity. run checks the launch intent and the login
 * state, then attaches PayActivityControl by reflection, and that control's onCreateControl picks
 * a flow from function_code. The main chain is checkTokenAndPay, beginPayment,
 * queryCouponsThenPay, the balance and password queries, querySignStatus, loadMarquee, payGo,
 * loadActivityConfig and finally showPayCenter. Most steps start the next one from a task callback
 * rather than returning a value. The shared launch Intent mIntent carries results forward as
 * extras, and PayCenter later reads them. Exit paths report a result through
 * ActivityControlHost.execCallback and then finish the activity.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.LaunchHost;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask.HttpCallback;
import com.qihoo.gamecenter.sdk.common.task.AsyncRequestTask;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatEvents;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.strings.ErrorText;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.coolcloud.CoolCloudLoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.coolcloud.CoolCloudLoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.StatLogger;
import com.qihoo.gamecenter.sdk.pay.Coupon;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayExplainItem;
import com.qihoo.gamecenter.sdk.pay.PayStateManager;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayComponentManager;
import com.qihoo.gamecenter.sdk.pay.component.PayComponentManager.ReadyCallback;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.config.BindCardManager;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.paytype.PayCallback;
import com.qihoo.gamecenter.sdk.pay.paytype.PayFlowHelper;
import com.qihoo.gamecenter.sdk.pay.paytype.PayModuleLog;
import com.qihoo.gamecenter.sdk.pay.paytype.PayPrefs;
import com.qihoo.gamecenter.sdk.pay.paytype.PayStatHelper;
import com.qihoo.gamecenter.sdk.pay.paytype.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.paytype.PayUtils;
import com.qihoo.gamecenter.sdk.pay.res.ResourceHelper;
import com.qihoo.gamecenter.sdk.pay.task.BalanceTask;
import com.qihoo.gamecenter.sdk.pay.task.BalanceTask.BalanceResult;
import com.qihoo.gamecenter.sdk.pay.task.BindCardsTask.BindCardsResult;
import com.qihoo.gamecenter.sdk.pay.task.CheckoutCounterReportTask;
import com.qihoo.gamecenter.sdk.pay.task.GetPayTypeTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryCouponTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryCouponTask.CouponQueryResult;
import com.qihoo.gamecenter.sdk.pay.task.QueryMobilePwdTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryMobilePwdTask.MobilePwdResult;
import com.qihoo.gamecenter.sdk.pay.task.RechargeActConfigTask;
import com.qihoo.gamecenter.sdk.pay.task.RechargeActConfigTask.RechargeActConfigResult;
import com.qihoo.gamecenter.sdk.pay.task.ZfbdkStatusTask;
import com.qihoo.gamecenter.sdk.pay.task.ZfbdkStatusTask.ZfbdkStatusResult;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;
import com.qihoo.gamecenter.sdk.pay.view.PayCenter;
import com.qihoo.gamecenter.sdk.pay.view.PayView;

import app.json.JsonException;
import app.json.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the state of one payment session; the launch checks, the lifecycle control and the task
 * callbacks write these fields, and later steps of the chain read them.
 */
public class Pay implements LaunchHost.LaunchCallback {
	/**
	 * The host passed to run, cast to Activity; exit paths also cast it to ActivityControlHost to
	 * report a result.
	 */
	public Activity mActivity;
	/** 收银台页面 */
	public PayCenter mPayCenter;
	/**
	 * The launch intent itself. Steps of the chain add extras to it (amount, qihoo_amount, sign
	 * and marquee data, ad links) for PayCenter, which is built with this same object.
	 */
	public Intent mIntent;
	public PayView mPayView;
	/** 优惠券列表 */
	public ArrayList<Coupon> couponList;
	/**
	 * Non-null only while a RechargeActConfigTask is in flight; its callback sets it back to null.
	 */
	public RechargeActConfigTask mConfigTask;
	/**
	 * Created in onCreateControl; showPayCenter and onNewIntentControl need it to exist before
	 * they run.
	 */
	public FrameLayout mRootLayout;
	/**
	 * The most recent BalanceTask; a coupon callback cancels it before starting a new one, so two
	 * balance queries never race.
	 */
	public AsyncTask mQueryTask;
	/**
	 * -999999999 marks the balance as unknown; a successful query replaces it and multiplies it by
	 * 100, while the marker itself is never scaled.
	 */
	public long mQIBAmount = -999999999;
	public PayAmountSelectorGrid mValueGrid = null;//金额选择控件
	public PayDialog mValueDialog = null;
	/**
	 * Set by selectChannels to the BANK_QUICKPAY entry when it is usable, otherwise null;
	 * isChannelValid and isDaikouAmountUseable read it.
	 */
	public PayExplainItem mPayType;
	/**
	 * The amount picker's layout, grid, button and dialog are built on first use by
	 * buildAmountViews and reused after that.
	 */
	public Button mButton = null;

	public LinearLayout layout;

	/**
	 * Read from function_code; 1025, 1035 and 1036 each get a flow in onCreateControl and a check
	 * in checkPayChannels.
	 */
	public int functionCode;

	@Override
	public void run(ActivityHost host, Intent launchIntent) {
		// A missing callback_id reads as 0. An id not in the registry closes the activity with no
		// toast and no result callback.
		boolean isCheck = CallbackRegistry.contains(launchIntent.getLongExtra(
				"callback_id", 0));
		if (!isCheck) {
			((Activity) host).finish();
			return;
		}

		mActivity = (Activity) host;
		mIntent = launchIntent;
		functionCode = mIntent.getIntExtra("function_code", 0);

		// The checks below run in order: network, access token, login, then user id. Each failure
		// shows a toast, logs where it applies, and finishes before any task starts.
		if (!NetworkUtils.isConnected(mActivity)) {
			ToastUtil.show(mActivity, "网络环境不通");
			mActivity.finish();
			return;
		}

		String accessToken = mIntent.getStringExtra("access_token");
		if (TextUtils.isEmpty(accessToken)) {
			ToastUtil.show(mActivity, "支付参数ACCESS_TOKEN为空，无法调用支付", Toast.LENGTH_LONG,
					Gravity.BOTTOM);
			PayModuleLog.debug("Pay", "支付参数ACCESS_TOKEN为空，无法调用支付");
			mActivity.finish();
			return;
		}

		if (!CookieStore.isLoggedIn()) {
			ToastUtil.show(mActivity, "请登录后，再支付", Toast.LENGTH_LONG,
					Gravity.BOTTOM);
			PayModuleLog.debug("Pay", "用户未登录，QT为空，无法调用支付");
			mActivity.finish();
			return;
		}

		String qihooUserId = mIntent.getStringExtra("qihoo_user_id");
		if (TextUtils.isEmpty(qihooUserId)) {
			ToastUtil.show(mActivity, "支付参数QIHOO_USER_ID为空，无法调用支付", Toast.LENGTH_LONG,
					Gravity.BOTTOM);
			PayModuleLog.debug("Pay", "支付参数QIHOO_USER_ID为空，无法调用支付");
			mActivity.finish();
			return;
		}

		// Fills the cookie qid from the intent only when it is empty, so an existing qid wins;
		// later tasks all pass CookieStore.getQid().
		if (TextUtils.isEmpty(CookieStore.getQid())) {
			CookieStore.setQid(qihooUserId);
		}

		String appName = mIntent.getStringExtra("app_user_name");
		StatLogger.log("jw", "appname:" + appName);
		// A null name makes Pattern.matcher throw, which stripSpecialChars turns into "", so it
		// ends as "undefine_name". For example, "Tom@Game!" becomes "TomGame".
		appName = stripSpecialChars(appName);
		if (TextUtils.isEmpty(appName)) {
			appName = "undefine_name";
		}
		StatLogger.log("jw", "appname1:" + appName);

		// The cleaned name is written back so every later reader of mIntent sees it.
		mIntent.putExtra("app_user_name", appName);
		try {
			// getDeclaredMethod finds only a method declared on the activity's own class, not an
			// inherited one. Any failure here is only logged, and no PayActivityControl gets
			// attached.
			Method method = mActivity.getClass().getDeclaredMethod(
					"setActivityControl", new Class[] { ActivityHost.class });
			method.invoke(mActivity, new PayActivityControl(host));
		} catch (SecurityException e) {
			PayModuleLog.error("Pay", e.toString());
		} catch (NoSuchMethodException e) {
			PayModuleLog.error("Pay", e.toString());
		} catch (IllegalArgumentException e) {
			PayModuleLog.error("Pay", e.toString());
		} catch (IllegalAccessException e) {
			PayModuleLog.error("Pay", e.toString());
		} catch (InvocationTargetException e) {
			PayModuleLog.error("Pay", e.toString());
		}
	}

	/**
	 * The PayCenter is built only on the first call, using couponList as it is at that moment.
	 * Later calls only update the amount and attach it again.
	 */
	private void showPayCenter(boolean from_amountdialog, long amount) {
		if (mPayCenter == null) {
			// 强制关闭键盘
			mActivity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mPayCenter = new PayCenter(mActivity, mIntent, couponList);
		}
		mPayCenter.setUserInputAmount(amount);
		// Clearing first also detaches mPayCenter if it is already a child, because addView throws
		// for a view that still has a parent.
		mRootLayout.removeAllViews();
		mRootLayout.addView(mPayCenter, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
    
	/**
	 * 支付类型
	 */
	private List<PayExplainItem> createDefaultPayTypes() {
		//支付支持的面额列表
		String[] amountsZfb = new String[] { "500", "1000", "2000","5000","10000","20000","50000","100000" };
		// Fallback list used when the intent picks the pay type or no cached types exist. Each
		// call returns a new list of three items in the order zfb, MOBILE_WEIXIN, 360bi, so
		// callers never get an empty list.
		PayExplainItem zfb = new PayExplainItem(
            "zfb",
            "支付宝",
            0,
            100,
            10000000,
            "确认无误后去支付宝支付",
            "去支付宝支付",
            1,
            "360bi",
            amountsZfb,
            null,0,5000,1,1);
		
		
		String[] amountsWeiXin = new String[] { "500", "1000", "2000","5000","10000","20000","50000","100000" };
		PayExplainItem weixin = new PayExplainItem(
            "MOBILE_WEIXIN",
            "微信",
            0,
            100,
            300000,
            "确认无误后去微信支付",
            "去微信支付",
            1,
            "360bi",
            amountsWeiXin,
            null,0,5000,1,1);
		
		// The 360bi entry reuses the WeChat amount array and the WeChat prompt texts.
		PayExplainItem coplus = new PayExplainItem(
	            "360bi",
	            "360币",
	            0,
	            100,
	            300000,
	            "确认无误后去微信支付",
	            "去微信支付",
	            1,
	            "360bi",
	            amountsWeiXin,
	            null,0,5000,1,1);
		
		List<PayExplainItem> defaultList = new ArrayList<PayExplainItem>(); 
		defaultList.add(zfb);
		defaultList.add(weixin);
		defaultList.add(coplus);
		
		return defaultList;
	}

	private boolean isCoplusCurrency() {
		// True only for a definition with exactly one entry equal to "360bi", ignoring case. So
		// {"360BI"} gives true, while {"360bi","zfb"} or a missing extra gives false.
		String[] defPayTypes = mIntent.getStringArrayExtra("pay_type_definition");
		if (defPayTypes == null || defPayTypes.length != 1) {
			return false;
		}

		if ("360bi".equalsIgnoreCase(defPayTypes[0])) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isDaikouAmountUseable() {
		// Without a selected channel the answer is false. Otherwise the requested amount must not
		// exceed that channel's maximum.
		if (mPayType != null) {
			Long amount = DeviceUtil.parseAmount(mIntent.getStringExtra("amount"));
			if (amount <= mPayType.getMaxAmount()) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	private boolean isBankQuickpayType() {
		// An empty last pay type counts as quickpay, so a user with no stored choice can still
		// take the bind-card prefetch path in beginPayment.
		String paytype = PayPrefs.getLastPayType(mActivity);
		if ("BANK_QUICKPAY".equalsIgnoreCase(paytype)) {
			return true;
		} else if (TextUtils.isEmpty(paytype)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 动作1 查询优惠券信息，获取优惠券后，跳转收银台
	 */
	private void queryCouponsThenPay() {
		Log.i("jw", "activity active:" + mActivity.isFinishing() + "," + mActivity);
		// The progress shown here stays up through the whole chain until the loadActivityConfig
		// callback dismisses it.
		PayComponentManager.INSTANCE.show(mActivity,"正在进入...");
		(new QueryCouponTask(mActivity, new HttpCallback<CouponQueryResult>() {
			@Override
			public void onComplete(int localErrCode, String localErrMsg, CouponQueryResult httpResp) {
				// A null response leaves couponList as it was, possibly null; payGo checks for
				// null and empty before reading it.
				if (httpResp != null) {
					couponList = httpResp.getCoupons();
					PayModuleLog.debug("Pay", "QueryCouponTask get couponList.size:" + couponList.size());
				}

				//优惠券查询任务完成，再查询余额信息。
				if (mQueryTask != null) {
					mQueryTask.cancel(true);
				}

				// Qiku accounts skip both the balance query and the password-free query and go
				// straight to the sign status.
				if (CookieStore.isQikuAccount()) {
					querySignStatus();
				} else {
					mQueryTask = (new BalanceTask(mActivity,
							new HttpCallback<BalanceResult>() {
								@Override
								public void onComplete(int localErrCode, String localErrMsg, BalanceResult httpResp) {
									// 360币余额查询，无论成功失败都继续后续流程。
									mQIBAmount = -999999999;
									if (localErrCode != 0) {
										ToastUtil.show(mActivity, ErrorText.get(ErrorText.ErrorKey.network_not_connected),
												Toast.LENGTH_SHORT, Gravity.BOTTOM);
									} else if (httpResp == null) {
										PayModuleLog.debug("Pay", "360币余额查询失败, HttpResp is null!");
										ToastUtil.show(mActivity, ErrorText.get(ErrorText.ErrorKey.qib_query_fail));
									} else if (httpResp.isSuccess()) {
										mQIBAmount = httpResp.getAmount();
										PayModuleLog.debug("Pay", "Amount:" + mQIBAmount);
										if (mQIBAmount != -999999999) {
											// For example, a reported balance of 12 is stored as
											// 1200.
											mQIBAmount *= 100;//转成分的单位
										}
									} else {
										PayModuleLog.debug("Pay", "360币余额查询失败, ErrCode: "
												+ httpResp.getErrorCode());
										ToastUtil.show(mActivity, ErrorText.get(ErrorText.ErrorKey.qib_query_fail));
									}

									// Written in every branch as a string, "-999999999" after a
									// failure; payGo later parses it back with
									// DeviceUtil.parseAmount.
									mIntent.putExtra("qihoo_amount", String.valueOf(mQIBAmount));

									// 查询用户是否设免密
									if (SharedPrefsUtil.getInt(mActivity, "pay_pwd_switch") == 2) {
										new QueryMobilePwdTask(mActivity, new HttpCallback<MobilePwdResult>() {
											@Override
											public void onComplete(int localErrCode, String localErrMsg, MobilePwdResult httpResp) {
												if (httpResp != null && httpResp.isSuccess()) {
													PayConfig.setPayPwdSwitch(httpResp.isPayPwdOn() ? 1 : 0);
													PayConfig.setQcoinPwdSwitch(httpResp.isQcoinPwdOn() ? 1 : 0);
													SharedPrefsUtil.putInt(mActivity, "pay_pwd_switch", httpResp.isPayPwdOn() ? 1 : 0);
													SharedPrefsUtil.putInt(mActivity, "qcoin_pwd_switch", httpResp.isQcoinPwdOn() ? 1 : 0);
												}
												// Runs whether the query succeeded or not, so the
												// chain always continues.
												querySignStatus();
											}
										}).execute(new String[] { CookieStore.getQid() });
									} else {
										querySignStatus();
									}
								}

							})).execute(new String[] {
							CookieStore.getQid(),
							CookieStore.getToken()
							});
				}
			}

		})).execute(new String[] { 
				CookieStore.getQid(),
				CookieStore.getToken(), 
				"1", 
				"1",
				"0"
				});
	}

	/**
	 * 动作2 打开支付具体流程的承载页面
	 */
	private void payGo() {
		StatReporter.onEvent(mActivity, "360sdk_pay_open", StatReporter.buildParams(
				"PaySource", "游戏消费"));
		// On failure checkPayChannels has already shown a toast and finished the activity.
		if (!checkPayChannels(functionCode)) {
			return;
		}
		String iquanName = "";
		String iquanAmount = "";
		// The first coupon's name and amount are read only when the list is non-empty; otherwise
		// both stay "".
		if(couponList!=null && !couponList.isEmpty()) {
			couponList.get(0).getStatus();
			iquanName = couponList.get(0).getName();
			iquanAmount = couponList.get(0).getAmount();
		}
		Long amount = DeviceUtil.parseAmount(mIntent.getStringExtra("amount"));
		Long qihooAmount = DeviceUtil.parseAmount(mIntent.getStringExtra("qihoo_amount"));
		long couponValueAmount = 0L;//优惠券面额数值
		if (!TextUtils.isEmpty(iquanAmount)) {
			couponValueAmount = DeviceUtil.parseAmount(iquanAmount);
		}
		long couponNameAmount = 0L;//优惠券描述的面额数值
		if(!TextUtils.isEmpty(iquanName) && couponValueAmount <= amount) {
			couponNameAmount = DeviceUtil.parseAmount(iquanName);
		}

		// A definition that names only 360bi ends the session with result 1 before any page is
		// shown.
		if (isCoplusCurrency()) {
			ToastUtil.show(mActivity, "360币支付通道已下线，暂时不能支付");
			((ActivityControlHost)mActivity).execCallback(PayUtils.buildResult(1));
			mActivity.finish();
			return;
		}

		// 获取活动配置后启动收银台
		loadActivityConfig(true, 0);
	}

	/**
	 * 酷云账号登录时先校验Token，再开始支付
	 */
	private void checkTokenAndPay() {
		// Token validation runs only for a Qiku account on a device where CoolCloud is supported;
		// every other case starts payment directly.
		if (CookieStore.isQikuAccount() && CoolCloudLoginManager.getInstance().isCoolCloudSupported()) {
			PayModuleLog.debug("Pay", "check qiku token before pay!");
			CoolCloudLoginManager.getInstance().onLoginResult(mActivity, new CoolCloudLoginCallback() {
				@Override
				public void onLoginResult(int retCode, int resCode, String session, String lpJosn, String sid) {
					// Payment starts only when retCode is 0 and resCode is neither 2306 nor 2259.
					// Any other result reports result 1 and closes the activity.
					if (0 == retCode && 2306 != resCode && 2259 != resCode) {
						beginPayment();
					} else {
						((ActivityControlHost) mActivity).execCallback(PayUtils.buildResult(1));
						mActivity.finish();
					}
				}
			});
		}else{
			beginPayment();
		}
	}

	private void beginPayment() {
		// Selects the BANK_QUICKPAY entry if one is present and the caller's definition allows it.
		selectChannels(true);
		// If any of the three checks fails, the bind-card prefetch is skipped. For example, a last
		// pay type of "zfb" goes straight to the coupon query.
		if (!isChannelValid(true) || !isBankQuickpayType() || !isDaikouAmountUseable()) {
			queryCouponsThenPay();
			return;
		}

		// 查询用户已绑定快捷支付信息，若无查询结果则查询一次。
		if (!BindCardManager.isBindQuerySucc()) {
			PayModuleLog.debug("Pay", "预取数据...");
			PayComponentManager.INSTANCE.show(mActivity,"正在打开支付,请稍候...");
			// The bind-card query runs only when no earlier query succeeded, so a cached result is
			// reused.
			BindCardManager.queryBindCards(mActivity, CookieStore.getQid(),
					mIntent.getStringExtra("access_token"),
					"user_query",
					new HttpCallback<BindCardsResult>() {
						@Override
						public void onComplete(int localErrCode, String localErrMsg,
								BindCardsResult httpResp) {
							// The callback ignores the error code and the response. It only
							// registers a ready callback, so the chain resumes when
							// PayComponentManager reports ready, even after a failed bind query.
							PayComponentManager.INSTANCE.setReadyCallback(new ReadyCallback() {
								@Override
								public void onReady(boolean isConfirmed) {
									PayModuleLog.debug("Pay", "预取数据成功");
									queryCouponsThenPay();
								}
							});
						}
					});
		} else {
			PayModuleLog.debug("Pay", "预取数据成功");
			queryCouponsThenPay();
		}
	}

	/**
	 * Builds the amount picker dialog on the first call and only shows it again on later calls.
	 * Its only caller is the exit dialog's continue button. The done listener is attached again on
	 * every call because the grid is kept.
	 */
	private void buildAmountViews() {
		if (layout == null) {
			layout = new LinearLayout(mActivity);
			layout.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		if (mValueGrid == null) {
			mValueGrid = new PayAmountSelectorGrid(mActivity);
			mValueGrid.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mValueGrid.setPadding(0,
					DeviceUtil.dpToPx(mActivity, 10),
					0,
					DeviceUtil.dpToPx(mActivity, 15));
						
			String[] cashAmountArray = new String[] { "1000", "5000", "10000",
					"30000", "50000", "其他" };
			mValueGrid.setUnit("元");
			mValueGrid.setPayAmountDataArray(cashAmountArray);//默认填充【10元、50元、100元、300元、500元、其他】六个按钮
			layout.addView(mValueGrid);
		}

		// The keyboard done action and the pay button below run the same checks and lead to the
		// same next step.
		mValueGrid.setEditViewDoneListener(new PayCallback() {
			@Override
			public void onDone(int resultCode, View view, Object... args) {
				int num = mValueGrid.getEditPayAmount();//返回分为单位的数额
				PayModuleLog.debug("Pay", "mValueGrid.getEditPayAmount():" + num);
				// 0 means no amount was picked or entered; the dialog stays open.
				if (num == 0) {
					ToastUtil.show(mActivity, "请选择支付金额");
					return;
				} else {
					if (!NetworkUtils.isConnected(mActivity)) {
						ToastUtil.show(mActivity, "网络环境不通");
						return;
					}
					// Replaces the launch amount with the picked value in fen. checkTokenAndPay
					// then reruns the whole chain, so the channel and amount checks see the new
					// amount.
					mIntent.putExtra("amount", "" + num);
					if (mValueDialog != null && mValueDialog.isShowing()) {
						mValueDialog.dismiss();
					}
					// 校验Token是否有效
					checkTokenAndPay();
				}
			}
		});

		if (mButton == null) {
			mButton = new Button(mActivity);
			mButton.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DeviceUtil.dpToPx(mActivity, 40)));
			mButton.setText("立即支付");
			// Text color is -1 (opaque white) when enabled and 0xfff3f3f3 when disabled.
			mButton.setTextColor((new ColorStateList(new int[][] {
					new int[] { android.R.attr.state_enabled },
					new int[] { -android.R.attr.state_enabled } }, new int[] {
					-1, 0xfff3f3f3 })));
			ResourceHelper.getInstance(mActivity).applyButtonColors(mButton,
					-1073741717,
					-1073741715,
					-1073741716);
			mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtil.spToPx(mActivity, 14));
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = mValueGrid.getEditPayAmount();//返回分为单位的数额
					PayModuleLog.debug("Pay", "mValueGrid.getEditPayAmount():" + num);
					if (num == 0) {
						ToastUtil.show(mActivity, "请选择支付金额");
						return;
					} else {
						if (!NetworkUtils.isConnected(mActivity)) {
							ToastUtil.show(mActivity, "网络环境不通");
							return;
						}
						mIntent.putExtra("amount", "" + num);
						if (mValueDialog != null && mValueDialog.isShowing()) {
							mValueDialog.dismiss();
						}
						// 校验Token是否有效
						checkTokenAndPay();
					}
				}

			});
			layout.addView(mButton);
		}

		// Touches outside the dialog are ignored. Cancelling it, for example with back, opens the
		// exit confirmation with result code -1.
		if (mValueDialog == null) {
			mValueDialog = new PayDialog(mActivity);
			mValueDialog.setDialogType(65281);
			mValueDialog.setTitle("请选择支付金额");
			mValueDialog.setStyle(-1073741743);
			mValueDialog.setPadding(DeviceUtil.dpToPx(mActivity, 10), 0, DeviceUtil.dpToPx(mActivity, 10),
					DeviceUtil.dpToPx(mActivity, 10));
			mValueDialog.setCanceledOnTouchOutside(false);
			mValueDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					showExitDialog(true, -1);
				}
			});
			mValueDialog.setContentView(layout);
		}

		mValueDialog.show();
	}

	/**
	 * 查询用户支付宝签约状态，之后获取收银台公告信息
	 */
	public void querySignStatus() {
		// Every outcome ends in loadMarquee; errors only skip the intent and preference updates.
		PayModuleLog.debug("Pay", "查询用户 支付宝签约状态，begin.");
		(new ZfbdkStatusTask(mActivity,
				new HttpCallback<ZfbdkStatusResult>() {
					@Override
					public void onComplete(int localErrCode, String localErrMsg,
										   ZfbdkStatusResult httpResp) {
						PayModuleLog.debug("Pay", "查询用户 支付宝签约状态，end.");
						PayModuleLog.debug("Pay", "查询用户 支付宝签约状态，end. localErrCode="
								+ localErrCode);
						PayModuleLog.debug("Pay", "查询用户 支付宝签约状态，end. localErrMsg="
								+ localErrMsg);
						PayModuleLog.debug("Pay", "查询用户 支付宝签约状态，end. httpResp="
								+ httpResp);
						if (localErrCode != 0) {
							ToastUtil.show(mActivity, ErrorText.get(ErrorText.ErrorKey.network_not_connected),
									Toast.LENGTH_SHORT, Gravity.BOTTOM);
							loadMarquee();
						} else {
							if (httpResp == null) {
								loadMarquee();
								return;
							}

							if (!httpResp.isSuccess()) {
								loadMarquee();
								return;
							}

							String mSignUri = httpResp.getSignUrl();
							PayModuleLog.debug("Pay", "查询用户 支付宝签约状态，end. mSignUri="
									+ mSignUri);

							String mSignToken = httpResp.getSignToken();
							// Only whether a token exists is logged, never the token itself.
							PayModuleLog.debug("Pay", "查询用户 支付宝签约状态，end. mSignToken="
									+ (TextUtils.isEmpty(mSignToken) ? "" : "***"));
							
							String mSignAcountId = httpResp.getSignAccountId();
							PayModuleLog.debug("Pay", "查询用户 支付宝签约状态，end. mSignAcountId=" + mSignAcountId);

							// These extras carry the sign data to PayCenter, which is built later
							// from the same intent.
							mIntent.putExtra("daikou_token", mSignToken);
							mIntent.putExtra("sign_url", mSignUri);
							mIntent.putExtra("daikou_acount_id", mSignAcountId);

							// Both keys are suffixed with the user id. An empty sign URL stores
							// IsSignAliPayDaiKou true and the unbind flag false; a non-empty one
							// stores the opposite pair, so the two flags always differ.
							if (TextUtils.isEmpty(mSignUri)) {
								SharedPrefsUtil.putBoolean(mActivity,
										"UnBindAliPayDaiKouStatusFor"
												+ mIntent.getStringExtra("qihoo_user_id"),
										false);
								SharedPrefsUtil.putBoolean(mActivity,
										"IsSignAliPayDaiKou"
												+ mIntent.getStringExtra("qihoo_user_id"),
										true);
							} else {
								SharedPrefsUtil.putBoolean(mActivity,
										"UnBindAliPayDaiKouStatusFor"
												+ mIntent.getStringExtra("qihoo_user_id"),
										true);
								SharedPrefsUtil.putBoolean(mActivity,
										"IsSignAliPayDaiKou"
												+ mIntent.getStringExtra("qihoo_user_id"),
										false);
							}

							loadMarquee();
						}
					}
				})).execute(new String[] { CookieStore.getQid() });
	}

	/**
	 * Lifecycle hooks forwarded from the host activity once run attaches this object.
	 * onCreateControl starts the flow; the other hooks pass results, back presses and resume
	 * events to the pay pages.
	 */
	private class PayActivityControl extends BaseActivityControl {
		/**
		 * Makes onWindowFocusChangedControl act only on the first focus change.
		 */
		public boolean isFirstFocus = true;

		public PayActivityControl(ActivityHost host) {
			super(host);
		}

		private void checkAmount(long lAmount) {
			// Zero or a negative amount ends the session; only a positive amount goes on to the
			// token check.
			if (lAmount <= 0) {
				ToastUtil.show(mActivity, "消费金额数值不合法", Toast.LENGTH_LONG, Gravity.BOTTOM);
				PayModuleLog.debug("Pay", "消费金额数值不合法");
				mActivity.finish();
				return;
			}
			checkTokenAndPay();
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);

			PayModuleLog.debug("Pay", "onActivityResult --> requestCode = ",
					Integer.valueOf(requestCode), ", resultCode = ",
					Integer.valueOf(resultCode));

			// A PayCenter counts as live only while attached to a parent. Otherwise the result
			// goes to mPayView, if there is one.
			if (null != mPayCenter && null != mPayCenter.getParent()) {
				mPayCenter.onActivityResult(requestCode, resultCode, data);
			} else if (mPayView != null) {
				mPayView.onActivityResult(requestCode, resultCode, data);
			}
		}

		@Override
		public void onBackPressedControl() {
			// Default back handling runs only when an attached PayCenter returns true from
			// onBackPressed. mPayView receives the event either way.
			if (mPayCenter != null && 
				mPayCenter.getParent() != null &&
				mPayCenter.onBackPressed()) {
				super.onBackPressedControl();
			}

			if (mPayView != null) {
				mPayView.onBackPressed();
			}
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);

			PayStatHelper.init();
			
			StatEvents.sendAmount(mActivity,
					DeviceUtil.parseAmount(mIntent.getStringExtra("amount")));

			// Must exist before any flow below calls showPayCenter.
			mRootLayout = new FrameLayout(mActivity);
			mActivity.setContentView(mRootLayout);

			long lAmount = DeviceUtil.parseAmount(mIntent.getStringExtra("amount"));
			// When the intent picks the pay type, the PayCenter opens at once with the launch
			// amount, skipping the token, coupon, balance and sign queries.
			if (PayFlowHelper.isPickUpPayType(mIntent)) {
				if (!checkPayChannels(functionCode)) {
					return;
				}

				if (lAmount > 0) {
					//打开支付的收银台
					showPayCenter(false, lAmount);
				} else {
					ToastUtil.show(mActivity, "消费金额数值不合法", Toast.LENGTH_LONG, Gravity.BOTTOM);
					PayModuleLog.debug("Pay","消费金额只支持整元");
					mActivity.finish();
				}
				return;
			}

			// For any function code other than 1025, 1035 or 1036, nothing runs past this point
			// and the root layout stays empty.
			if (functionCode == 1025) {
				checkAmount(lAmount);
			}

			if(functionCode == 1036||functionCode == 1035) {
				if (lAmount > 0) {
					checkAmount(lAmount);
				} else {
					ToastUtil.show(mActivity, "消费金额数值不合法", Toast.LENGTH_LONG, Gravity.BOTTOM);
					PayModuleLog.debug("Pay", "消费金额只支持整元");
					mActivity.finish();
					return;
				}
			}
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();
		}

		@Override
		public void onNewIntentControl(Intent intent) {
			super.onNewIntentControl(intent);

			if (intent == null) {
				return;
			}

			// Only action codes 4010201 and 4009911 are handled. Each one clears pay state and
			// open dialogs, then shows the expired-login dialog with that code as the result.
			int actionCode = intent.getIntExtra("action_code", -1);
			if (actionCode == 4010201
					|| actionCode == 4009911) {
				PayStateManager.INSTANCE.reset();

				PayComponentManager.INSTANCE.dismiss();
				if (PayDialog.getCurrent() != null) {
					PayDialog.getCurrent().dismiss();
				}

				// The root layout is cleared only when a PayView exists.
				if (mPayView != null) {
					mRootLayout.removeAllViews();
				}
				showExitDialog(false, actionCode);
			}
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();

			// A missing extra counts as true, so pages are paused by default.
			if (mIntent.getBooleanExtra("screen_orientation", true)) {
				if (null != mPayCenter && null != mPayCenter.getParent()) {
					mPayCenter.onPause();
				}

				if (mPayView != null) {
					mPayView.onPause();
				}
			}
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();

			if (null != mPayCenter && null != mPayCenter.getParent()) {
				mPayCenter.onResume();
			}

			if (mPayView != null) {
				mPayView.onResume();
			}

			//支付宝签约返回后的处理
			if (mPayCenter != null) {
				APayContainer alipay = mPayCenter.getAlipayContainer();
				if (alipay != null) {
					boolean isSigning = alipay.isSigning();
					if (isSigning) {
						if (PayComponentManager.INSTANCE.isShowing()) {
							PayComponentManager.INSTANCE.dismiss();
						}
						alipay.onSignResume();
						alipay.setSigning(!isSigning);
					}
				}
			}
		}

		@Override
		public void onWindowFocusChangedControl(boolean hasFocus) {
			super.onWindowFocusChangedControl(hasFocus);
			// hasFocus is not checked, so the first focus change resumes the PayView even if it is
			// a focus loss.
			if (!isFirstFocus) {
				return;
			}
			if (mPayView != null) {
				mPayView.onResume();
			}
			isFirstFocus = false;
		}
	}

	/**
	 * 获取收银台公告信息，再联网刷新支付通道
	 */
	public void loadMarquee() {
		PayModuleLog.debug("Pay", "获取收银台公告信息，begin.");

		CheckoutCounterReportTask ccrt = new CheckoutCounterReportTask(mActivity);
		ccrt.query(new ResultCallback() {

			@Override
			public void onResult(final String result, final Context context) {
				PayModuleLog.debug("Pay", "获取收银台公告信息，end.  result = " + result);
			
				String msg = "";
				String url = "";
				try {
					// A JSON error leaves msg and url empty. They are filled only when error_code
					// is "0".
					JsonObject json = new JsonObject(result);
					String err_code = json.getString("error_code");
					if (err_code.equals("0")) {
						JsonObject content = json.getJSONObject("content");
						JsonObject data = content.getJSONObject("data");
						msg = data.getString("msg");
						url = data.getString("url");
					}
				} catch (JsonException e) {
					e.printStackTrace();
				}
				
				// Both extras are always written, as empty strings when nothing was found.
				mIntent.putExtra("marquee_url", url);
				mIntent.putExtra("marquee_text", msg);
				
				// Two separate task objects: the first refreshes the pay types, and the second
				// repeats the request without a progress view once the first succeeds.
				AsyncRequestTask task = new GetPayTypeTask(context.getApplicationContext(), mIntent);
				final GetPayTypeTask localTask = new GetPayTypeTask(context.getApplicationContext(), mIntent);
				task.request(new CancelableCallback() {
							@Override
							public void onResult(int localErrCode, String localErrMsg, JsonObject remoteContent) {
								PayModuleLog.debug("Pay", "联网刷新 支付通道，  localErrCode = " + localErrCode);
								PayModuleLog.debug("Pay", "联网刷新 支付通道，  localErrMsg = " + localErrMsg);
								PayModuleLog.debug("Pay", "联网刷新 支付通道，  remoteContent = " + remoteContent);
								
								// A failed refresh still goes on to payGo, which then works from
								// cached or default pay types.
								if (localErrCode != 0 || remoteContent == null) {
									ToastUtil.show(mActivity, ErrorText.get(ErrorText.ErrorKey.network_not_connected),
											Toast.LENGTH_SHORT, Gravity.BOTTOM);
									payGo();
									return;
								}
								
								// 请求成功缓存数据
								String strPayTypeJson = remoteContent.toString();
								
								// 没有更新的支付方式（last_modified 未变时解析为空）则保留缓存
								List payTypes = PayTypeUtils.parsePayTypes(mActivity, strPayTypeJson);
								if (payTypes != null && !payTypes.isEmpty()) {
									PayTypeUtils.savePayTypes(mActivity, payTypes);
								}
								
								// Either result of the second request reaches payGo; only the
								// toast on failure differs.
								localTask.setShowProgress(false);
								localTask
									.request(new CancelableCallback() {
									@Override
									public void onResult(
											final int localErrCode,
											final String localErrMsg,
											final JsonObject remoteContent) {
										if (localErrCode == 0 && remoteContent != null) {
											payGo();
											return;
										}
										ToastUtil.show(mActivity,
												ErrorText.get(ErrorText.ErrorKey.network_not_connected),
												Toast.LENGTH_SHORT, Gravity.BOTTOM);
										payGo();
									}
								}, PayStatHelper.buildTag("4"));
							}

						}, PayStatHelper.buildTag("4"));
			}
		});
	}

	/**
	 * 获取支付页面的活动配置信息、活动图片地址，完成后打开收银台
	 */
	private void loadActivityConfig(final boolean from_amountdialog,
			final long amount) {
		PayModuleLog.debug("Pay", "获取活动配置");
		// 显示等待状态
		PayComponentManager.INSTANCE.show(mActivity, "正在进入...");

		mConfigTask = (new RechargeActConfigTask(mActivity,
				new HttpCallback<RechargeActConfigResult>() {
					@Override
					public void onComplete(int localErrCode, String localErrMsg,
							RechargeActConfigResult httpResp) {
						
						// Hides the progress started in queryCouponsThenPay and again above.
						PayComponentManager.INSTANCE.dismiss();
						
						if (httpResp != null) {
							// The stored id is a hash of qid plus activity id. The show flag is
							// set true when no id is stored or the hash changed; the same hash
							// leaves the flag as it was. An empty activity id, or a null response,
							// sets the flag false.
							if(!TextUtils.isEmpty(httpResp.getActId())){
								String inner_md5_id=CryptoUtils.hashString(CookieStore.getQid()+httpResp.getActId());
								String act_config_id =SharedPrefsUtil.getString(mActivity,"act_config_id");
								if(TextUtils.isEmpty(act_config_id)){
									SharedPrefsUtil.putString(mActivity,"act_config_id",inner_md5_id);
									SharedPrefsUtil.putBoolean(mActivity, "act_config_is_show", true);								

								}else{
									if(!act_config_id.equals(inner_md5_id)){
										SharedPrefsUtil.putString(mActivity,"act_config_id",inner_md5_id);
										SharedPrefsUtil.putBoolean(mActivity, "act_config_is_show", true);
									}
								}
							}else{
								SharedPrefsUtil.putBoolean(mActivity, "act_config_is_show", false);
							}
							
							// Only the first ad is used, and only if it is non-null.
							if((httpResp.getAds()!=null)&&(httpResp.getAds().length>0)&&(httpResp.getAds()[0]!=null)){
								PayModuleLog.debug("Pay","intent.put ad_pic:"+httpResp.getAds()[0].getPicUrl());
								mIntent.putExtra("ad_pic", httpResp.getAds()[0].getPicUrl());
								mIntent.putExtra("ad_url", httpResp.getAds()[0].getLinkUrl());
							}
							
						} else {
							SharedPrefsUtil.putBoolean(mActivity, "act_config_is_show", false);
						}

						// Runs for every response, null included, so a config failure never blocks
						// the pay page.
						showPayCenter(from_amountdialog, amount);
						mConfigTask = null;
					}
				}));
		mConfigTask.execute(new String[] { CookieStore.getQid(), CookieStore.getToken(), "2" });
	}

	/** 是否存在支付渠道 */
	private boolean checkPayChannels(int caller) {
		StatLogger.log("jw", "pick up switch:true");
		StatLogger.log("jw", "pick up payType:" + PayFlowHelper.isPickUpPayType(mIntent));
		// A pick-up intent overwrites the cached types with the defaults and passes every caller.
		if (PayFlowHelper.isPickUpPayType(mIntent)) {
			List<PayExplainItem> types = createDefaultPayTypes();
			PayTypeUtils.savePayTypes(mActivity, types);
			StatLogger.log("jw", "1111111111");
			return true;
		}

		List<PayExplainItem> types = PayTypeUtils.loadCachedPayTypes(mActivity, mIntent);
		// A missing or empty cache is replaced by the defaults and saved.
		if (types == null || types.size() == 0) {
			types = createDefaultPayTypes();
			PayTypeUtils.savePayTypes(mActivity, types);
		}
		if (caller == 1025) {
			if (types == null || types.size() <= 0) {
				ToastUtil.show(mActivity, "该游戏不能支付");
				mActivity.finish();
				return false;
			}
		} else if (caller == 1036 || caller == 1035) {
			// For 1035 and 1036 the list must contain the code mapped from the caller; otherwise
			// the session ends with a toast.
			if (PayTypeUtils.containsPayType(PayTypeUtils.getPayTypeCode(caller), types)) {
				return true;
			} else {
				ToastUtil.show(mActivity, "该游戏不能支付");
				mActivity.finish();
				return false;
			}
		}
		// Callers other than 1025, 1035 and 1036 always pass.
		return true;
	}

	private void selectChannels(boolean defaultCoplus) {
		boolean bIsContainCurrency = false;
		boolean bIsContainCoplus = false;
		boolean bIsDefined = true;
		mPayType = null;
		List<PayExplainItem> types = PayTypeUtils.getPayTypes(mActivity, mIntent);
		// If the list holds more than one matching entry, the last one wins.
		for (Iterator<PayExplainItem> iterator = types.iterator(); iterator
				.hasNext();) {
			PayExplainItem payType = (PayExplainItem) iterator.next();
			String payTypeCode = payType.getCode();

			if (defaultCoplus && "BANK_QUICKPAY".equalsIgnoreCase(payTypeCode)) {
				mPayType = payType;
				bIsContainCurrency = true;
			} else if (!defaultCoplus && "360bi".equalsIgnoreCase(payTypeCode)) {
				mPayType = payType;
				bIsContainCoplus = true;
			}
		}

		//调用方指定了支付方式时，校验其中是否包含快捷支付
		String[] defPayTypes = mIntent.getStringArrayExtra("pay_type_definition");
		// A null or empty definition puts no limit on the choice. A non-empty one must list
		// BANK_QUICKPAY; for example {"zfb"} clears bIsDefined, and mPayType ends up null.
		if (defPayTypes != null && defPayTypes.length != 0) {
			int length = defPayTypes.length;
			bIsDefined = false;
			String userSelectPayType = "";
			for (int i = 0; i < length; i++) {
				userSelectPayType = defPayTypes[i];
				if (defaultCoplus && "BANK_QUICKPAY".equalsIgnoreCase(userSelectPayType)) {
					bIsDefined = true;
				} else if (!defaultCoplus) {
					"360bi".equalsIgnoreCase(userSelectPayType);
				}
			}
		}

		// A match from the list is kept only if the definition also allows it; otherwise mPayType
		// is cleared.
		if (defaultCoplus) {
			mPayType = bIsContainCurrency && bIsDefined ? mPayType : null;
		} else {
			mPayType = bIsContainCoplus ? mPayType : null;
		}
	}

	private boolean isChannelValid(boolean defaultCoplus) {
		if(defaultCoplus){
			return mPayType != null && "BANK_QUICKPAY".equalsIgnoreCase( mPayType.getCode() );	
		}else{
			return mPayType != null && "360bi".equalsIgnoreCase( mPayType.getCode() );	
		}
	}
	
	/**
    * 去除特殊字符
    */
	public static String stripSpecialChars(String str) {
        String regEx;
        Pattern p;
        Matcher m;
        try {
            // The class holds ASCII punctuation and full-width marks. Letters, digits, spaces and
            // CJK characters are kept, and trim removes outer whitespace afterwards.
            regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            p = Pattern.compile(regEx);
            m = p.matcher(str);
            return m.replaceAll("").trim();
        } catch (Exception e) {
            return "";
        }
    }

	private final void showExitDialog(boolean paymenting_message, final int call_code) {
		// true gives the exit confirmation with a continue choice; false gives the single-button
		// expired-login notice.
		String message = paymenting_message ? "您确定退出支付吗？" : "登录已失效，请重新登录";
		String button = paymenting_message ? "退出" : "确定";

		final PayDialog dialog = new PayDialog(mActivity);
		dialog.setDialogType(0);
		if (paymenting_message) {
			dialog.setLeftButton(button, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ActivityControlHost)mActivity).execCallback(PayUtils.buildResult(call_code));
					mActivity.finish();
				}
				
			}, new int[] {-1073741768,-1073741767});
			
			dialog.setRightButton("继续支付", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Continue returns to the amount picker, not to the page that was showing
					// before.
					dialog.dismiss();
					buildAmountViews();
				}
				
			}, -1073741766,-1073741765);

		}else{
			dialog.setRightButton(button, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ActivityControlHost)mActivity).execCallback(PayUtils.buildResult(call_code));
					mActivity.finish();
				}
				
			}, -1073741717, -1073741715);
			
		}
		
		// Neither back nor an outside touch can close this dialog; only its buttons can.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setContentView(dialog.createMessageView(message, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL), 
				DeviceUtil.dpToPx(mActivity, 300),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setStyle(-1073741743);
		dialog.setAnimationEnabled(false);
		dialog.show();

		// If the dialog reports that an exit is required once shown, the result is sent and the
		// payment finished at once, without waiting for a button press.
		if (dialog.isExitRequired()) {
			((ActivityControlHost) mActivity).execCallback(PayUtils
					.buildResult(call_code));
			if (mActivity != null && !mActivity.isFinishing()) {
				mActivity.finish();
			}
			DispatcherPay.finishPayment();
		}
	}
}
