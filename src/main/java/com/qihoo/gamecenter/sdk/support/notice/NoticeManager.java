/*
 * Fetches an app notice from the server and shows it as a window overlay for as long as the app
 * stays in the foreground. requestNotice starts a NoticeTask. Its callback parses the JSON reply
 * and passes title and content to addNoticeView, which attaches the NoticeView through
 * WindowManager and posts the first one-second poll. Handler message 100 runs checkNotice, which
 * re-posts itself while the app is foreground and otherwise calls removeNotice. Closing the view
 * also calls removeNotice, which detaches the view and cancels pending polls. One instance is kept
 * in a static field through getInstance.
 */
package com.qihoo.gamecenter.sdk.support.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.task.NetworkResultCallback;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.support.notice.task.NoticeTask;
import com.qihoo.gamecenter.sdk.support.notice.view.NoticeView;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonObject;

import java.lang.ref.WeakReference;

public class NoticeManager {

    public Handler handler;
    public NoticeView noticeView;

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public Context context;
    public static NoticeManager instance;

    public NoticeManager(Context context) {
        this.context = context;
        handler = new NoticeHandler(this);
        initView();
    }

    /**
     * Holds the manager only weakly, so a pending delayed poll does not keep it reachable. Once
     * the manager is collected, messages are dropped.
     */
    private static class NoticeHandler extends Handler {
        public WeakReference manager;

        public NoticeHandler(NoticeManager manager) {
            this.manager = new WeakReference(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            NoticeManager manager = (NoticeManager)this.manager.get();
            // Only message 100 is handled. It is the poll tick posted by addNoticeView and
            // checkNotice.
            if (manager != null && msg.what == 100) {
                manager.checkNotice();
            }

        }
    }

    // Polls every second; removes the notice once the app leaves the foreground.
    private void checkNotice() {
        if (DeviceUtil.isAppForeground(this.context)) {
            this.handler.sendEmptyMessageDelayed(100, 1000L);
        } else {
            this.removeNotice();
        }

    }

    /**
     * Builds the overlay once per manager, and every later notice reuses this view and these
     * layout params.
     */
    private void initView() {
        this.windowManager = (WindowManager)this.context.getSystemService("window");
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.type = 1000;
        this.layoutParams.gravity = 17;
        this.layoutParams.format = -2;
        this.noticeView = new NoticeView(this.context);
        this.noticeView.setNoticeGravity(51);
        // A close tap ends the poll chain as well as detaching the view.
        this.noticeView.setNoticeClosedListener(new NoticeView.NoticeClosedListener() {
            @Override
            public void onNoticeClosed() {
                NoticeManager.this.removeNotice();
            }
        });
    }

    public static NoticeManager getInstance(Context c) {
        // Lazily creates the instance with the first context passed in. Contexts passed on later
        // calls are ignored.
        if (instance == null) {
            instance = new NoticeManager(c);
        }

        return instance;
    }

    private void removeNotice() {
        // The parent check skips removeView when the view is not attached, for example when a
        // close tap and a background poll both reach this method.
        if (this.noticeView != null && this.noticeView.getParent() != null) {
            this.windowManager.removeView(this.noticeView);
        }

        // Cancelling the pending tick stops checkNotice from rescheduling itself after the notice
        // is gone.
        if (this.handler.hasMessages(100)) {
            this.handler.removeMessages(100);
        }

    }

    public void requestNotice(final String uId) {
        Intent intent = new Intent();
        // The request always uses type "1". user_id is added only when a non-empty uId is given.
        intent.putExtra("type_id", "1");
        if (!TextUtils.isEmpty(uId)) {
            intent.putExtra("user_id", uId);
        }

        NoticeTask noticeTask = new NoticeTask(this.context, intent);
        noticeTask.start(new NetworkResultCallback() {
            @Override
            public void onResult(String result, Context ctx) {
                super.onResult(result, ctx);
                SdkLog.d("NoticeManager", " --> NoticeTask.callBack(Context ctx) -- > result = ", result);
                JsonObject resultV4 = this.getContent();
                // The reply is used only when error_code is 0 and a notice object is present.
                // Otherwise nothing is shown.
                if (resultV4 != null && resultV4.optInt("error_code") == 0) {
                    JsonObject noticeJsonObject = resultV4.optJSONObject("notice");
                    if (noticeJsonObject != null) {
                        String title = noticeJsonObject.optString("title");
                        String content = noticeJsonObject.optString("content");
                        NoticeManager.this.addNoticeView(title, content);
                    }

                }
            }
        });
    }

    private void addNoticeView(String title, String content) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && DeviceUtil.isAppForeground(this.context)) {
            this.noticeView.setContent(title, content);
            // The view is attached and the poll started only when it has no parent. A second
            // notice therefore only replaces the text and does not start a second poll chain.
            if (this.noticeView.getParent() == null) {
                this.windowManager.addView(this.noticeView, this.layoutParams);
                this.handler.sendEmptyMessageDelayed(100, 1000L);
            }
        }

    }
}
