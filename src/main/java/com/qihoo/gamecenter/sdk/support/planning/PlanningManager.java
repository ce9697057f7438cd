/*
 * Shows an activity dialog as a window overlay and limits how often it appears. showPlanning reads
 * server JSON, stores the per-day limit and calls showHuodongView. That method registers
 * visibility receivers, checks shouldDisplay against counters in shared preferences and attaches
 * the PlanningView. showPlanningIgnoreCount skips the counter check. Button taps hide the view,
 * report stats and notify BulletinManager. The info button first routes directUrl to a bulletin, a
 * game-union plugin or a wap BBS page. When there is no activity, or after OK, handler message 100
 * starts the system message query.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import app.json.JsonObject;

import com.qihoo.gamecenter.sdk.common.AppStateMonitor;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.support.bbs.BBSHelper;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinHelper;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginHelper;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;
import com.qihoo.stat.QHStatDo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PlanningManager {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public Context context;
    public PlanningHandler handler;
    public PlanningView planningView;

    /**
     * Account id compared with the stored one in shouldDisplay. It is set by showPlanning.
     */
    public String qid = "";
    public int activityId = 0;
    public BroadcastReceiver appStateReceiver;
    public AppStateMonitor.AppStateListener foregroundListener;
    public static PlanningManager instance;
    /**
     * True while planningView is attached, so the show methods never add it twice.
     * hidePlanningView resets it.
     */
    public boolean viewAdded = false;
    public String directUrl;
    public boolean isLandscape;

    @SuppressLint("HandlerLeak")
    private class PlanningHandler extends Handler {
        public WeakReference manager;

        public PlanningHandler(PlanningManager manager) {
            this.manager = new WeakReference(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            PlanningManager manager = (PlanningManager)this.manager.get();
            if (manager == null) {
                return;
            }

            // Message 100 starts the system message query. It is posted 100 ms after an OK tap, or
            // when showPlanning finds no activity.
            if (msg.what == 100) {
                SystemMessageManager.getInstance(PlanningManager.this.context).startQuerySysMsg2();
            }

        }
    }

    private void initView(Context context) {
        this.windowManager = (WindowManager)context.getSystemService("window");
        SdkLog.d("PlanningManager", "check Context:", context instanceof Activity);
        // The arguments are, in order, width, height, window type, flags and pixel format.
        this.layoutParams = new WindowManager.LayoutParams(-1, -1, 1000, 552, -2);
        this.layoutParams.gravity = Gravity.CENTER;
        this.planningView = new PlanningView(context);

        this.planningView.setOnPlanningClickListener(new PlanningView.PlanningClickListener() {
            @Override
            public void onOkClick() {
                hidePlanningView();
                QHStatDo.event("360sdk_huodong_ok_btn_style2", null);
                StatReporter.onEvent(context, "360sdk_huodong_ok_btn_style2");
                // The delayed message hands over to the system message query once the dialog is
                // gone.
                handler.sendEmptyMessageDelayed(100, 100);
                BulletinManager.getInstance().onPlanningDismissed();
            }

            @Override
            public void onInfoClick() {
                // Routing order is bulletin URLs first, then URLs the game-union plugin accepts,
                // and otherwise the wap BBS with the saved orientation. On the last two paths,
                // dismissal is reported when the plugin handles the URL or when the BBS page
                // closes.
                if (BulletinHelper.isBulletinUrl(directUrl)) {
                    BulletinHelper.openBulletin(PlanningManager.this.context, directUrl);
                } else {
                    boolean isHandled = GameUnionPluginHelper.handleGameUnionUrl(PlanningManager.this.context, directUrl);
                    if (isHandled) {
                        HashMap<String, String> properties = new HashMap();
                        properties.put("url", directUrl);
                        properties.put("from", "PlanningManager");
                        StatReporter.onEvent(PlanningManager.this.context, "360sdk_support_gameunion_plugin_call", properties);
                        BulletinManager.getInstance().onPlanningDismissed();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("screen_orientation", PlanningManager.this.isLandscape);
                        BBSHelper.startWapBbs(PlanningManager.this.context, intent, directUrl, "huodong", new IDispatcherCallback() {
                            @Override
                            public void onFinished(String data) {
                                SdkLog.d("PlanningManager", "huodong webview close data: ", data);
                                BulletinManager.getInstance().onPlanningDismissed();
                            }
                        });
                    }
                }

                // Hidden after routing, on every branch.
                hidePlanningView();
                QHStatDo.event("360sdk_huodong_info_btn_style2", null);
                StatReporter.onEvent(PlanningManager.this.context, "360sdk_huodong_info_btn_style2");
            }
        });
    }

    /**
     * The per-day limit that showPlanning saves from display_perday. It is 0 when never saved.
     */
    private int getDisplayPerDay() {
        return this.context.getSharedPreferences("huodong_dispay_perday", 0).getInt("huodong_dispay_perday", 0);
    }

    private void saveDisplayPerDay(int dispayPerDay) {
        this.context.getSharedPreferences("huodong_dispay_perday", 0).edit().putInt("huodong_dispay_perday", dispayPerDay).commit();
    }

    private void saveDisplayCount(int count) {
        this.context.getSharedPreferences("huodong_dispay_perday", 0).edit().putInt("huodong_dispay_count", count).commit();
    }

    /**
     * The number of displays counted in the current window.
     */
    private int getDisplayCount() {
        return this.context.getSharedPreferences("huodong_dispay_perday", 0).getInt("huodong_dispay_count", 0);
    }

    // Limits displays per day for the same qid and app key; the day starts at the first display.
    private boolean shouldDisplay() {
        SdkLog.d("PlanningManager", "isHuodongDisplay");
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("huodong_dispay_perday", 0);
        String sp_qid = sharedPreferences.getString("huodong_display_qid", "");
        String sp_appkey = sharedPreferences.getString("huodong_display_appkey", "");
        Long sp_time = sharedPreferences.getLong("huodong_display_time", 0L);
        int sp_count = sharedPreferences.getInt("huodong_dispay_count", 0);
        int limitCount = this.getDisplayPerDay();
        SdkLog.d("PlanningManager", "sp_qid+sp_appkey = " + sp_qid + " " + sp_appkey);
        SdkLog.d("PlanningManager", "sp_count = " + sp_count);
        Long curTime = System.currentTimeMillis();
        // An empty stored qid or app key means nothing has been recorded yet, so a new record is
        // started and the display is allowed.
        if (!TextUtils.isEmpty(sp_qid) && !TextUtils.isEmpty(sp_appkey)) {
            Long farTime = (curTime - sp_time) / 1000L;
            SdkLog.d("PlanningManager", "farTime = " + farTime);
            // Example with limit 3, same qid and key, 2 hours after the first display and a stored
            // count of 2: the count becomes 3 and the result is true. The next call has count 3,
            // which is not below 3, and is under 86400 seconds, so it returns false. With a limit
            // of 0, only calls that start a new record get through.
            if (sp_qid.equals(this.qid) && sp_appkey.equals(DeviceUtil.getAppKey(this.context)) && farTime < 86400L && sp_count < limitCount) {
                this.saveDisplayCount(this.getDisplayCount() + 1);
                return true;
            } else if (sp_qid.equals(this.qid) && sp_appkey.equals(DeviceUtil.getAppKey(this.context))) {
                // Once 86400 seconds have passed since the recorded start, the window restarts
                // with count 1.
                if (farTime >= 86400L) {
                    this.saveDisplayRecord();
                    this.saveDisplayCount(1);
                    return true;
                } else {
                    return false;
                }
            } else {
                // A different qid or app key replaces the record, so switching account restarts
                // the count.
                this.saveDisplayRecord();
                this.saveDisplayCount(1);
                return true;
            }
        } else {
            this.saveDisplayRecord();
            this.saveDisplayCount(1);
            return true;
        }
    }

    /**
     * Each part is registered only while its field is null. The broadcast receiver toggles
     * planningView between visibility 8 and 0 on the two app state actions. The AppStateMonitor
     * listener removes the receiver on its first state change and clears its own field, so the
     * next call adds a new listener.
     */
    private void registerReceivers() {
        if (this.appStateReceiver == null) {
            this.appStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SdkLog.d("PlanningManager", "registerIntentReceivers = " + intent.getAction());
                    if (PlanningManager.this.planningView != null) {
                        if ("action_app_on_top".equals(intent.getAction())) {
                            if (PlanningManager.this.planningView.getVisibility() == 8) {
                                PlanningManager.this.planningView.setVisibility(0);
                            }
                        } else if ("action_app_on_background".equals(intent.getAction())) {
                            if (PlanningManager.this.planningView.getVisibility() == 0) {
                                PlanningManager.this.planningView.setVisibility(8);
                            }
                        }

                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_app_on_top");
            intentFilter.addAction("action_app_on_background");
            // Not exported, so only broadcasts sent from within this app reach the receiver.
            this.context.registerReceiver(this.appStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }

        if (this.foregroundListener == null) {
            this.foregroundListener = new AppStateMonitor.AppStateListener() {
                @Override
                public void onStateChanged() {
                    foregroundListener = null;
                    unregisterReceiver();
                }
            };
            AppStateMonitor.getInstance().addListener(this.foregroundListener);
        }

    }

    private void unregisterReceiver() {
        // An exception from unregistering, such as for a receiver that is no longer registered, is
        // logged and swallowed. The field is cleared only on success.
        try {
            if (this.appStateReceiver != null) {
                this.context.unregisterReceiver(this.appStateReceiver);
                this.appStateReceiver = null;
            }
        } catch (Exception e) {
            SdkLog.e("PlanningManager", e.toString());
        }

    }

    public PlanningManager(Context context) {
        this.context = context;
        this.handler = new PlanningHandler(this);
        this.initView(context);
    }

    public static PlanningManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlanningManager(context);
        }

        return instance;
    }

    /**
     * Works whether or not the view is attached. It also drops the receiver, so visibility
     * broadcasts stop once the dialog is gone.
     */
    private void hidePlanningView() {
        SdkLog.d("PlanningManager", " --> hidePlanningView()");
        if (this.planningView != null && this.planningView.getParent() != null) {
            this.windowManager.removeView(this.planningView);
        }

        this.viewAdded = false;
        this.unregisterReceiver();
    }

    private void saveDisplayRecord() {
        // Records who saw the dialog and when the current window began. Each key is committed
        // separately.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("huodong_dispay_perday", 0);
        sharedPreferences.edit().putString("huodong_display_qid", this.qid).commit();
        sharedPreferences.edit().putString("huodong_display_appkey", DeviceUtil.getAppKey(this.context)).commit();
        sharedPreferences.edit().putLong("huodong_display_time", System.currentTimeMillis()).commit();
    }

    /**
     * shouldDisplay also updates the stored count, so each call that gets past the check uses up
     * one display.
     */
    private void showHuodongView(String directUrl, String title, String content, int activityId) {
        this.registerReceivers();
        if (!shouldDisplay()) {
            return;
        }
        if (!(TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) && DeviceUtil.isAppForeground(this.context)) {
            planningView.setContent(title, content, directUrl, activityId);
            BulletinManager.getInstance().onPlanningShown();
        }

        // The view is attached at most once until hidePlanningView resets viewAdded.
        if (!this.viewAdded) {
            this.windowManager.addView(this.planningView, this.layoutParams);
            this.viewAdded = true;
        }
    }

    public void showPlanning(String qid, JsonObject entity, Context context) {
        // The old dialog is hidden before initView replaces planningView and layoutParams. In the
        // other order, the attached view would lose its only reference here.
        hidePlanningView();
        initView(context);
        SdkLog.d("PlanningManager", "showPlanning entry data = ", entity, " qid = ", qid);
        this.qid = qid;
        Boolean hasPlanning = true;
        // False when entity is null or has no isLandscape flag.
        this.isLandscape = entity != null && entity.optBoolean("isLandscape");

        if (entity != null) {
            JsonObject dataObj = entity.optJSONObject("data");
            if (dataObj != null) {
                hasPlanning = dataObj.optBoolean("has_hd");
                if (hasPlanning) {
                    JsonObject hdObj = dataObj.optJSONObject("hd");
                    if (hdObj == null) {
                        // A missing hd object is treated as empty, which gives empty title and
                        // content.
                        hdObj = new JsonObject();
                    }
                    String title = hdObj.optString("title");
                    String content = hdObj.optString("description");
                    this.directUrl = hdObj.optString("direct_url");
                    int display_perday = hdObj.optInt("display_perday");
                    this.activityId = hdObj.optInt("activityid", 0);
                    // The limit is saved before showHuodongView so that shouldDisplay reads the
                    // new value.
                    this.saveDisplayPerDay(display_perday);
                    this.showHuodongView(this.directUrl, title, content, this.activityId);
                } else {
                    // has_hd is false, so the system message query starts instead of the dialog.
                    this.handler.sendEmptyMessageDelayed(100, 100L);
                }

                return;
            }

            // No data object also falls back to the system message query. A null entity triggers
            // neither path.
            this.handler.sendEmptyMessageDelayed(100, 100L);
        }
    }

    /**
     * Shows the dialog without reading or updating the display counters, and follows the same
     * hide-then-init order as showPlanning.
     */
    public void showPlanningIgnoreCount(String directUrl, String title, String content, int activityid, Context context) {
        hidePlanningView();
        initView(context);
        this.directUrl = directUrl;
        SdkLog.d("PlanningManager", "showPlanningViewIgnoreDisplayCount, url: ", this.directUrl, " title: ", title, " content: ", content);
        this.registerReceivers();
        if (!(TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) && DeviceUtil.isAppForeground(this.context)) {
            this.planningView.setContent(title, content, this.directUrl, activityid);
            BulletinManager.getInstance().onPlanningShown();
        }

        if (!this.viewAdded) {
            this.windowManager.addView(this.planningView, this.layoutParams);
            this.viewAdded = true;
        }
    }
}
