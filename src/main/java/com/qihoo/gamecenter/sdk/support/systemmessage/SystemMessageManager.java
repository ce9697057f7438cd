/*
 * Polls a server for recent system messages on a randomized timer and shows unread ones one at a
 * time in a popup while the app's own activities are in the foreground. A background thread checks
 * the top task once a second and broadcasts an on-top or on-background action. The registered
 * receiver starts or pauses polling in response. All timed work runs through one Handler that
 * carries two message kinds, query and pop, and at most one of each is queued. Read message ids
 * are kept per user in SharedPreferences and an in-memory set, reported to the server after each
 * query, and used to filter what gets queued.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppStateMonitor;
import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;
import com.qihoo.gamecenter.sdk.support.config.SysMsgConfig;
import com.qihoo.gamecenter.sdk.support.settings.SettingsManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.GetRecentSysMsgTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.ServiceMessageQuery;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.SetSysMsgReadedTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessagePopup;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Normally reached through getInstance, which lazily creates one shared instance; the constructor
 * keeps only the application context and wires the popup close listener.
 */
public class SystemMessageManager {
	private static final String TAG = "SystemMessageMgr";

	/**
	 * Prefix for the SharedPreferences key of the read-id list; the current user id is appended,
	 * giving one comma-separated list per user.
	 */
	private static final String PREF_KEY_READED_MSG_ID = "readed_message_id_";

	/**
	 * What codes for the handler: 1 runs querySystemMessage and 2 shows the next queued popup.
	 */
	private static final int MSG_QUERY_SYSTEM_MESSAGE = 1;

	private static final int MSG_POP_MESSAGE_WINDOW = 2;

	private Context appContext;

	/**
	 * FIFO queue of SystemMessage objects waiting to be shown; handlePendingMessages fills it and
	 * pollPendingMessage drains one entry per popup.
	 */
	private List pendingMessages = new ArrayList();

	private boolean hasPendingMessages = false;

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the manager; scheduled queries and popups run there using appContext.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_QUERY_SYSTEM_MESSAGE:
				SystemMessageManager.this.querySystemMessage(SystemMessageManager.this.appContext);
				break;
			case MSG_POP_MESSAGE_WINDOW:
				SystemMessageManager.this.showMessageWindow(SystemMessageManager.this.appContext);
				break;
			}
		}
	};

	private MessagePopup popupWindow = new MessagePopup();

	/**
	 * Time in milliseconds of the last query result; -1 means no result yet, which makes the first
	 * start query with no delay.
	 */
	private long lastQueryTime = -1L;

	/**
	 * In-memory copy of the read-id set, valid only while readedMsgUserId matches the current
	 * CookieStore user.
	 */
	private Set readedMsgIds = null;

	private String readedMsgUserId = null;

	private Random random = null;

	/**
	 * When the user closes a popup, the next pop is scheduled 3 s later, so queued messages appear
	 * one after another with a pause; once the queue is empty that pop schedules the next query
	 * instead.
	 */
	private MessagePopup.PopupListener popupListener = new MessagePopup.PopupListener() {
		public void onMessageClosed(SystemMessage msg) {
			Message message = new Message();
			message.what = MSG_POP_MESSAGE_WINDOW;
			SystemMessageManager.this.sendMessageDelayed(message, 3000L);
		}
	};

	private BroadcastReceiver topReceiver = null;

	/**
	 * True while a message list is on screen; it blocks both startQuerySysMsg and the on-top
	 * receiver.
	 */
	private boolean listShowing = false;

	private static SharedPreferences prefs;

	/**
	 * Set once a query or pop has been scheduled, so the receiver, which fires every second while
	 * on top, does not restart the cycle; stopQuery clears it.
	 */
	private boolean queryStarted = false;

	/**
	 * Non-null while a recent-message request is in flight, which makes querySystemMessage defer
	 * instead of sending a second request.
	 */
	private GetRecentSysMsgTask recentQuery = null;

	private ServiceMessageQuery serviceMessageQuery = null;

	public SystemMessageManager(Context context) {
		this.appContext = context.getApplicationContext();
		this.popupWindow.setPopupListener(this.popupListener);
	}

	private static SystemMessageManager instance = null;

	/**
	 * Queues the messages that are neither read nor already pending (SystemMessage equality is by
	 * msgId).
	 */
	private void handlePendingMessages(List messages) {
		// The set is the cached one for the current user, so ids marked read in this session count
		// without rereading preferences; list contains uses SystemMessage equality, so a message
		// queued by an earlier query is not added twice.
		Set readed = loadReadedMsgIds();
		for (Object o : messages) {
			SystemMessage msg = (SystemMessage) o;
			if (msg != null && !readed.contains(msg.msgId) && !this.pendingMessages.contains(msg)) {
				this.pendingMessages.add(msg);
			}
		}
	}

	private void clearPendingMessages() {
		this.pendingMessages.clear();
	}

	/**
	 * Removes and returns the head of the queue, or null when empty; a null result is what
	 * switches showMessageWindow from showing to scheduling a query.
	 */
	private SystemMessage pollPendingMessage() {
		if (this.pendingMessages.isEmpty()) {
			return null;
		}

		SystemMessage msg = (SystemMessage) this.pendingMessages.get(0);
		this.pendingMessages.remove(0);
		return msg;
	}

	private void showMessageWindow(Context context) {
		SdkLog.debug(TAG, new Object[]{"doPopupMessageWindow Entry!"});

		SystemMessage sysMsg = pollPendingMessage();
		if (sysMsg != null) {
			this.popupWindow.show(context, sysMsg);
		} else {
			Message message = new Message();
			message.what = MSG_QUERY_SYSTEM_MESSAGE;
			message.obj = context;

			long cost = System.currentTimeMillis() - this.lastQueryTime;

			long queryInterval = computeQueryInterval();
			SdkLog.debug(TAG, new Object[]{"pop msg wnd cost = ", Long.valueOf(cost), " config interval = ", Long.valueOf(queryInterval)});
			if (cost >= queryInterval) {
				sendMessageDelayed(message, 0L);
			} else {
				// Example: an interval of 120000 ms with 45000 ms elapsed since the last result
				// gives a delay of 75000 ms. With lastQueryTime still -1 the elapsed time is huge,
				// so the query runs at once.
				long delay = queryInterval - cost;
				SdkLog.debug(TAG, new Object[]{"next query sysmsg interval = ", Long.valueOf(delay)});
				sendMessageDelayed(message, delay);
			}
		}
	}

	private Set loadReadedMsgIds() {
		SdkLog.debug(TAG, new Object[]{"loadCachedReadedMsgId Entry!"});

		// After the first load for a user, the same in-memory set is returned and changed in place.
		String userId = CookieStore.getUserId();
		if (this.readedMsgIds != null && TextUtils.equals(userId, this.readedMsgUserId)) {
			return this.readedMsgIds;
		}
		Set hs = new HashSet();
		// Stored format is id,id,... with a trailing comma; split drops the trailing empty piece
		// and the loop skips empty pieces between commas, so a blank or missing value yields an
		// empty set.
		String strIds = getStringPref(new StringBuilder().append(PREF_KEY_READED_MSG_ID).append(userId).toString());

		SdkLog.debug(TAG, new Object[]{"loadCachedReadedMsgId load from file ids = ", strIds});
		if (!TextUtils.isEmpty(strIds)) {
			String[] ids = strIds.split(",");
			if ((ids != null) && (ids.length > 0)) {
				int j = ids.length;
				for (int i = 0; i < j; i++) {
					String id = ids[i];
					if (!TextUtils.isEmpty(id)) {
						hs.add(id);
					}
				}
			}
		}
		// The user id is recorded with the set, so a later user switch forces a reload from that
		// user's key.
		this.readedMsgUserId = userId;
		this.readedMsgIds = hs;
		return this.readedMsgIds;
	}

	/**
	 * Removing any queued message with the same what before sending keeps at most one query and
	 * one pop pending; a new schedule replaces the old one instead of adding to it.
	 */
	private void sendMessageDelayed(Message message, long delay) {
		this.handler.removeMessages(message.what);
		this.handler.sendMessageDelayed(message, delay);
	}

	// Random interval between the two configured query intervals.
	private long computeQueryInterval() {
		long maxInterval = SysMsgConfig.getMaxQueryInterval(this.appContext);
		long minInterval = SysMsgConfig.getMinQueryInterval(this.appContext);

		initRandom();

		// Example: min 60000 and max 180000 give span 120000, so floorMod yields 0 to 119999 and
		// the result is 60000 to 179999 ms. Equal bounds give span 1 and always the minimum.
		// Reversed bounds still work because abs and min are used. floorMod keeps the offset
		// non-negative for negative nextLong values.
		long span = Math.max(1L, Math.abs(maxInterval - minInterval));
		long numRandom = Math.floorMod(this.random.nextLong(), span);
		return Math.min(maxInterval, minInterval) + numRandom;
	}

	/**
	 * Seeds the Random once from the current time, this object's identity hash and up to the last
	 * six characters of the device id parsed as an int. If that parse throws, the exception is
	 * swallowed and that part stays 0.
	 */
	private void initRandom() {
		if (this.random != null) {
			return;
		}
		int randomConstant = 0;
		try {
			String string = DeviceUtil.getDeviceId(this.appContext);
			int len = Math.min(string.length(), 6);
			randomConstant = Integer.parseInt(string.substring(string.length() - len, string.length()));
		} catch (Exception localException) {
		}
		this.random = new Random(System.currentTimeMillis() + System.identityHashCode(this) + randomConstant);
	}

	/**
	 * The receiver and the SDK-destroy listener are created and registered only while their fields
	 * are null, so repeated calls from startQuerySysMsg add nothing.
	 */
	public void registerTopReceiver() {
		SdkLog.debug(TAG, new Object[]{"regiterTaskOnTopReceiver entry!"});
		if (this.topReceiver == null) {
			this.topReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					if (intent == null) {
						return;
					}
					String action = intent.getAction();
					if ("action_app_on_top".equals(action)) {
						// A pop is sent when messages are already queued, for example after
						// returning from the background, which keeps the queue; otherwise a full
						// query start runs. Both paths set queryStarted, so the repeated on-top
						// broadcasts then do nothing.
						if ((!SystemMessageManager.this.queryStarted) && (!SystemMessageManager.this.listShowing)) {
							if (!SystemMessageManager.this.pendingMessages.isEmpty()) {
								Message message = new Message();
								message.what = SystemMessageManager.MSG_POP_MESSAGE_WINDOW;
								SystemMessageManager.this.sendMessageDelayed(message, 0L);
								SystemMessageManager.this.queryStarted = true;
							} else {
								SystemMessageManager.this.startQuerySysMsg();
							}
						}
					}
					else if ("action_app_on_background".equals(action)) {
						// Going to the background cancels scheduled work but keeps the queue,
						// because clear is false, and hides the current popup, so the next on-top
						// broadcast can resume with a pop.
						SdkLog.debug("SystemMessageMgr", new Object[]{"call doStopQuery(false)  in line 656."});
						SystemMessageManager.this.stopQuery(false);
						SystemMessageManager.this.popupWindow.dismiss();
					}
				}
			};
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction("action_app_on_top");
				filter.addAction("action_app_on_background");
				// Not exported, so it gets the broadcasts the watcher thread sends through the
				// same application context; a registration failure is only printed.
				this.appContext.registerReceiver(this.topReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} catch (Throwable localThrowable) {
				localThrowable.printStackTrace();
			}
			if (this.sdkDestroyListener == null) {
				this.sdkDestroyListener = new AppStateMonitor.AppStateListener() {
					// Tears down in order: watcher thread, then scheduled work and queue, then
					// login state, then the receiver. The listener field is nulled first so a
					// later registerTopReceiver call adds a fresh listener.
					public void onSdkDestroy() {
						SdkLog.debug("SystemMessageMgr", new Object[]{"=== SDK destory ==="});
						SystemMessageManager.this.sdkDestroyListener = null;
						SettingsManager.getInstance(SystemMessageManager.this.appContext).syncLoginStatus(false);
						SystemMessageManager.this.stopTopWatcher();
						SdkLog.debug("SystemMessageMgr", new Object[]{"call doStopQuery(false)  in line 698."});
						SystemMessageManager.this.stopQuery(true);
						CookieStore.setLoginState(false);
						SystemMessageManager.this.unregisterTopReceiver();
					}
				};
				AppStateMonitor.getInstance().addListener(this.sdkDestroyListener);
			}
		}
	}

	private AppStateMonitor.AppStateListener sdkDestroyListener;

	/**
	 * Does nothing when no receiver is registered; nulling the field lets registerTopReceiver
	 * register again.
	 */
	public void unregisterTopReceiver() {
		try {
			if (this.topReceiver != null) {
				this.appContext.unregisterReceiver(this.topReceiver);
				this.topReceiver = null;
			}
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		}
	}

	public void stopQueryAndClear() {
		stopQuery(true);
	}

	/**
	 * clear decides whether queued messages survive: false when pausing or restarting, true when a
	 * list is shown or the SDK is destroyed.
	 */
	private void stopQuery(boolean clear) {
		SdkLog.debug(TAG, new Object[]{"doStopQuery Entry! clear = ", Boolean.valueOf(clear)});

		this.handler.removeMessages(MSG_QUERY_SYSTEM_MESSAGE);
		this.handler.removeMessages(MSG_POP_MESSAGE_WINDOW);

		if (clear) {
			clearPendingMessages();
		}
		this.queryStarted = false;
	}

	public void startQuerySysMsg2() {
		startQuerySysMsg();
	}

	/**
	 * Every call makes sure the receiver and watcher thread are running, even when it then returns
	 * early because a list is showing, a cycle is already started or system messages are disabled
	 * in config.
	 */
	public void startQuerySysMsg() {
		SdkLog.debug(TAG, new Object[]{"startQuerySysMsg Entry!"});

		registerTopReceiver();
		startTopWatcher();

		if (this.listShowing) {
			SdkLog.debug(TAG, new Object[]{"startQuerySysMsg list showing return!"});
			return;
		}
		if (this.queryStarted) {
			SdkLog.debug(TAG, new Object[]{"startQuerySysMsg already started return!"});
			return;
		}

		if (!SysMsgConfig.isSysMsgEnabled(this.appContext)) {
			return;
		}
		// Delay is 0 on the first start; after that it is the rest of a random interval since the
		// last result, computed as in showMessageWindow.
		long delay = 0L;
		if (this.lastQueryTime != -1L) {
			long cost = System.currentTimeMillis() - this.lastQueryTime;
			long queryInterval = computeQueryInterval();
			if (cost >= queryInterval) {
				delay = 0L;
			} else {
				delay = queryInterval - cost;
			}
		}
		SdkLog.debug(TAG, new Object[]{"call stop query in startQuerySysMsg() line184."});
		// Clearing both message kinds first means a pop left from an earlier cycle cannot run
		// alongside the new query.
		stopQuery(false);
		Message message = new Message();
		message.what = MSG_QUERY_SYSTEM_MESSAGE;
		sendMessageDelayed(message, delay);
		this.queryStarted = true;
	}

	private TopActivityWatcher topActivityWatcher;

	/**
	 * A Thread object can be started only once, so isAlive is checked; stopTopWatcher nulls the
	 * field after quit, so the next call here builds a new watcher.
	 */
	private void startTopWatcher() {
		if (this.topActivityWatcher == null) {
			this.topActivityWatcher = new TopActivityWatcher();
		}
		if (!this.topActivityWatcher.isAlive()) {
			this.topActivityWatcher.start();
		}
	}

	/**
	 * quit only sets a flag; the thread exits after its current check and at most one more sleep
	 * of about a second.
	 */
	private void stopTopWatcher() {
		if (this.topActivityWatcher != null)
			try {
				this.topActivityWatcher.quit();
				this.topActivityWatcher = null;
			} catch (Exception e) {
				SdkLog.error(TAG, e.toString());
			}
	}

	/**
	 * Looks at the single top task. It is true only when the top activity is in this app's package
	 * and is neither the SDK container activity nor a class matching the two excluded prefixes, so
	 * those screens count as background and dismiss the popup.
	 */
	private boolean isAppOnTop() {
		boolean result = false;
		if (this.appContext == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) this.appContext.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List runningTaskInfo = am.getRunningTasks(1);
		if ((runningTaskInfo != null) && (runningTaskInfo.size() > 0)) {
			ActivityManager.RunningTaskInfo topTaskInfo = (ActivityManager.RunningTaskInfo) runningTaskInfo.get(0);
			if (topTaskInfo != null) {
				ComponentName componentName = topTaskInfo.topActivity;
				String topPackageName = componentName.getPackageName();
				String topClsName = componentName.getClassName();
				if ((this.appContext.getPackageName().equals(topPackageName)) && (!"com.qihoo.gamecenter.sdk.activity.ContainerActivity".equals(topClsName)) && (!topClsName.contains("com.zentero.qcoinpay.")) && (!topClsName.contains("com.coolcloud.uac.android"))) {
					result = true;
				}

			}

		}

		return result;
	}

	private void querySystemMessage(final Context context) {
		// Deferring instead of dropping keeps the polling cycle alive: with no network, or while a
		// request is outstanding, the next attempt comes after a new random interval.
		if ((!NetworkUtils.isNetworkConnected(context)) || (this.recentQuery != null)) {
			SdkLog.debug(TAG, new Object[]{"doQuerySystemMessage net work not available or already send a query"});
			Message message = new Message();
			message.what = MSG_QUERY_SYSTEM_MESSAGE;
			long delay = computeQueryInterval();
			SdkLog.debug(TAG, new Object[]{"new query sysmsg interval = ", Long.valueOf(delay)});
			sendMessageDelayed(message, delay);
			return;
		}

		this.recentQuery = new GetRecentSysMsgTask(context, new HttpAsyncTask.ResultCallback() {
			public void onResult(int actionId, String result, Object data) {
				handleResult(actionId, result, (GetRecentSysMsgTask.Result) data);
			}

			public void handleResult(int actionId, String exception, GetRecentSysMsgTask.Result result) {
				SdkLog.debug("SystemMessageMgr", new Object[]{"query recent msg resutl entry!"});
				// Recorded on every result, including a null one, so the next interval is measured
				// from this moment.
				SystemMessageManager.this.lastQueryTime = System.currentTimeMillis();

				if (result != null) {
					List messages = result.getMsgs();

					if ((messages != null) && (messages.size() > 0)) {
						SystemMessageManager.this.hasPendingMessages = true;

						// Only unread messages not already queued are added. The pop is sent even
						// if none were new, and an empty queue then makes showMessageWindow
						// schedule the next query.
						SystemMessageManager.this.handlePendingMessages(messages);
						Message message = new Message();
						message.what = SystemMessageManager.MSG_POP_MESSAGE_WINDOW;
						SystemMessageManager.this.sendMessageDelayed(message, 0L);
						Intent newMsgIntent = new Intent("action_receive_new_system_message");
						newMsgIntent.putExtra("packagename", context.getPackageName());
						context.sendBroadcast(newMsgIntent);
						SdkLog.debug("SystemMessageMgr", new Object[]{"new system message, send broadcast"});
					}

					if (result.isCustomerService()) {
						Intent newCSTIntent = new Intent("action_receive_new_service_message");
						newCSTIntent.putExtra("packagename", context.getPackageName());
						context.sendBroadcast(newCSTIntent);

						// Static flag read through getNewServiceMessage; it stays true until
						// setNewServiceMessage resets it.
						SystemMessageManager.newServiceMessage = true;
						SdkLog.debug("SystemMessageMgr", new Object[]{"new customer service, send broadcast"});
					}

					// Each of the benefit, wallet and gift versions is broadcast only when the new
					// value is non-empty and differs, ignoring case, from the stored one. The
					// stored value is then overwritten each time, with null saved as empty. The
					// benefit key is shared across users; the wallet and gift keys append the user
					// id.
					String benefitVersion = result.getWelfare();
					String oldBenefitVersion = SharedPrefsUtil.getString(context, "last_benefit_ver", "");
					if ((!TextUtils.isEmpty(benefitVersion)) && (!oldBenefitVersion.equalsIgnoreCase(benefitVersion))) {
						Intent newBenfitIntent = new Intent("action_receive_new_benefit_message");
						newBenfitIntent.putExtra("packagename", context.getPackageName());
						context.sendBroadcast(newBenfitIntent);
						SdkLog.debug("SystemMessageMgr", new Object[]{"new benefit message, send broadcast"});
					}

					SdkLog.debug("SystemMessageMgr", new Object[]{"save new benefit version: ", benefitVersion});
					SharedPrefsUtil.putString(context, "last_benefit_ver", benefitVersion == null ? "" : benefitVersion);

					String walletVersion = result.getWallet();
					String oldWalletVersion = SharedPrefsUtil.getString(context, "last_wallet_ver" + CookieStore.getUserId(), "");
					if ((!TextUtils.isEmpty(walletVersion)) && (!oldWalletVersion.equalsIgnoreCase(walletVersion))) {
						Intent newPaysaleIntent = new Intent("action_receive_new_paysale_message");
						newPaysaleIntent.putExtra("packagename", context.getPackageName());
						context.sendBroadcast(newPaysaleIntent);
						SdkLog.debug("SystemMessageMgr", new Object[]{"new wallet message, send broadcast"});
					}

					SdkLog.debug("SystemMessageMgr", new Object[]{"save new wallet version: ", walletVersion});
					SharedPrefsUtil.putString(context, "last_wallet_ver" + CookieStore.getUserId(), walletVersion == null ? "" : walletVersion);

					String giftVersion = result.getGift();
					String oldGiftVersion = SharedPrefsUtil.getString(context, "last_gift_ver" + CookieStore.getUserId(), "");
					if ((!TextUtils.isEmpty(giftVersion)) && (!oldGiftVersion.equalsIgnoreCase(giftVersion))) {
						Intent newMygiftIntent = new Intent("action_receive_new_mygift_message");
						newMygiftIntent.putExtra("packagename", context.getPackageName());
						context.sendBroadcast(newMygiftIntent);
						SdkLog.debug("SystemMessageMgr", new Object[]{"new gift message, send broadcast"});
					}

					SdkLog.debug("SystemMessageMgr", new Object[]{"save new gift version: ", giftVersion});
					SharedPrefsUtil.putString(context, "last_gift_ver" + CookieStore.getUserId(), giftVersion == null ? "" : giftVersion);
				}

				// With nothing queued, the next query is scheduled here; with messages queued, the
				// popup chain schedules it after the last one closes.
				if (SystemMessageManager.this.pendingMessages.isEmpty()) {
					SystemMessageManager.this.hasPendingMessages = false;

					Message message = new Message();
					message.what = SystemMessageManager.MSG_QUERY_SYSTEM_MESSAGE;
					long delay = SystemMessageManager.this.computeQueryInterval();
					SdkLog.debug("SystemMessageMgr", new Object[]{"new query sysmsg interval = ", Long.valueOf(delay)});
					SystemMessageManager.this.sendMessageDelayed(message, delay);
				}

				SdkLog.debug("SystemMessageMgr", new Object[]{"check readed msg id cache!"});

				// Every read id still held locally is sent to the server after each query; on
				// failure they stay cached and go out again after the next one.
				Set ids = SystemMessageManager.this.loadReadedMsgIds();
				if ((ids != null) && (!ids.isEmpty())) {
					SystemMessageManager.this.saveReadedMsgIds(ids);
				}
				// Cleared last so the next querySystemMessage can send a new request; while it
				// stays set, every query is deferred.
				SystemMessageManager.this.recentQuery = null;
			}
		});
		this.recentQuery.execute(new String[]{CookieStore.getUserId()});
	}

	/**
	 * One SharedPreferences instance is cached in a static field and shared by all instances; mode
	 * 0 is private.
	 */
	private SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("qihoo_sdk_sysmsg_pre", 0);
		}
		return prefs;
	}

	/**
	 * commit writes synchronously on the calling thread, and its boolean result is ignored.
	 */
	private void putPref(String key, String value) {
		SharedPreferences pref = getPrefs(this.appContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private String getStringPref(String key) {
		SharedPreferences pref = getPrefs(this.appContext);
		return pref.getString(key, "");
	}

	// Broadcasts once a second whether one of the app's own activities is on top.
	private class TopActivityWatcher extends Thread {
		/**
		 * Loop-exit flag: the loop runs while it is false, and quit sets it true; volatile so a
		 * change from another thread reaches the loop.
		 */
		private volatile boolean running = false;

		private TopActivityWatcher() {
		}

		public void quit() {
			this.running = true;
		}

		public void run() {
			// Broadcasts every second whatever the state, so the receiver gets repeated identical
			// actions and relies on its own guards; a failed check is logged and the loop goes on.
			while ((!this.running) && (SystemMessageManager.this.appContext != null)) {
				try {
					if (SystemMessageManager.this.isAppOnTop()) {
						Intent top = new Intent("action_app_on_top");
						SystemMessageManager.this.appContext.sendBroadcast(top);
					} else {
						Intent bg = new Intent("action_app_on_background");
						SystemMessageManager.this.appContext.sendBroadcast(bg);
					}
				} catch (Throwable e) {
					SdkLog.error(SystemMessageManager.TAG, e.getLocalizedMessage());
				}
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					SdkLog.error(SystemMessageManager.TAG, e.toString());
				}
			}
		}
	}

	/**
	 * The outcome decides the local set. A missing result or a non-zero error code keeps the ids,
	 * re-adding any that were removed; success removes them, so later queries resend only
	 * unconfirmed ids.
	 */
	private void reportReadedMessages(Context context, final String ids) {
		new SetSysMsgReadedTask(context, new HttpAsyncTask.ResultCallback() {
			public void onResult(int actionId, String result, Object data) {
				handleResult(actionId, result, (SetSysMsgReadedTask.MarkResult) data);
			}

			public void handleResult(int actionId, String errorMsg, SetSysMsgReadedTask.MarkResult result) {
				boolean success = false;
				if ((result != null) && (result.getErrorCode() == 0)) {
					success = true;
				}
				if (!success)
					cacheReadedMsgId(ids);
				else
					removeReadedMsgId(ids);
			}
		}).execute(new String[]{CookieStore.getUserId(), ids});
	}

	/**
	 * Removes confirmed ids from the cached set and persists only if something changed; ids not in
	 * the set are ignored.
	 */
	private void removeReadedMsgId(String ids) {
		SdkLog.debug(TAG, new Object[]{"removeReadedMsgId entry! ids = ", ids});
		if (TextUtils.isEmpty(ids))
			return;
		String[] arr = ids.split(",");
		if ((arr == null) || (arr.length <= 0)) {
			return;
		}
		Set set = loadReadedMsgIds();
		boolean changed = false;
		for (String id : arr) {
			if (set.contains(id)) {
				set.remove(id);
				changed = true;
			}
		}
		if (changed)
			persistReadedMsgIds(set);
	}

	/**
	 * Adds non-empty ids not already present, and writes preferences only when the set grew.
	 */
	private void cacheReadedMsgId(String ids) {
		SdkLog.debug(TAG, new Object[]{"cacheReadedMsgId Entry! ids = ", ids});

		if (TextUtils.isEmpty(ids))
			return;
		String[] arr = ids.split(",");
		if ((arr == null) || (arr.length <= 0)) {
			return;
		}
		Set set = loadReadedMsgIds();
		boolean changed = false;
		for (String id : arr) {
			if ((!TextUtils.isEmpty(id)) && (!set.contains(id))) {
				set.add(id);
				changed = true;
			}
		}
		if (changed)
			persistReadedMsgIds(set);
	}

	/**
	 * Writes each id followed by a comma under the current user's key and makes the given set the
	 * cache; HashSet order is unspecified, so the stored order can vary between writes.
	 */
	private void persistReadedMsgIds(Set set) {
		if (set == null) {
			set = new HashSet();
		}
		StringBuilder sb = new StringBuilder();

		for (Iterator localIterator = set.iterator(); localIterator.hasNext(); ) {
			String id = (String) localIterator.next();
			sb.append(id).append(",");
		}
		this.readedMsgIds = set;
		putPref(PREF_KEY_READED_MSG_ID + CookieStore.getUserId(), sb.toString());
	}

	/**
	 * Goes through the per-user cache, so ids added during this session are included.
	 */
	public boolean isReadedMsgId(String id) {
		return loadReadedMsgIds().contains(id);
	}

	/**
	 * Joins the non-empty ids into one comma-separated string and sends it in a single request; an
	 * empty set, or no context, sends nothing.
	 */
	public void saveReadedMsgIds(Set set) {
		if ((this.appContext == null) || (set == null) || (set.isEmpty())) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String id : (String[]) set.toArray(new String[set.size()])) {
			if (!TextUtils.isEmpty(id)) {
				sb.append(id).append(",");
			}
		}
		if (sb.length() > 0) {
			String ids = sb.toString();
			reportReadedMessages(this.appContext, ids);
		}
	}

	/**
	 * Showing a list stops polling and drops queued popups; hiding it restarts polling, which
	 * keeps to the remaining interval since the last result.
	 */
	public void setListShowing(boolean listShowing) {
		this.listShowing = listShowing;
		if (listShowing) {
			stopQueryAndClear();
		} else
			startQuerySysMsg();
	}

	public void setNewServiceMessage(boolean value) {
		newServiceMessage = value;
	}

	public boolean getNewServiceMessage() {
		return newServiceMessage;
	}

	/**
	 * Synchronized lazy creation; the context given on the first call is the one kept, and later
	 * arguments are ignored.
	 */
	public static synchronized SystemMessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new SystemMessageManager(context);
		}
		return instance;
	}

	/**
	 * Static, so the flag is shared by all instances for the life of the process.
	 */
	private static boolean newServiceMessage = false;
}
