/*
 * Shows push messages as status-bar notifications. showNotification checks the message, and
 * downloadIcon fetches its icon when a URL is given. doShowPush then builds a custom RemoteViews
 * notification (or a standard one if the layout is missing) and posts it under an id derived from
 * the message id. If the screen is off, it turns the screen on for a few seconds with a wake lock.
 * getManager creates one static instance on first use and reuses it. The shared context field is
 * replaced on each showNotification call, and every resource lookup and intent reads it.
 */
package com.qihoo.gamecenter.push.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.qihoo.gamecenter.push.notify.entity.PushContentEntity;
import com.qihoo.gamecenter.push.notify.download.IconDownloadListener;
import com.qihoo.gamecenter.push.notify.download.IconDownloadTask;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.FileUtil;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.QPushMessageReceiver;

import java.util.Date;

/**
 * push  通知栏消息分发显示控制器
 * 
 */
public class PushNotificationManager {

	/**
	 * Also used as the wake lock tag.
	 */
	private static final String TAG = "PushNotificationManager";
	public static PushNotificationManager instance;
	public NotificationManager notificationManager = null;
	/**
	 * Used both as the wake lock timeout and as the delay before the explicit release in
	 * doShowPush, so both end after about five seconds.
	 */
	public static int wakeTimeoutMillis = 5 * 1000;
    /**
     * Set in the constructor from a fixed prefix plus the package name; on API 26+ every
     * notification built here is attached to this channel.
     */
    public String channelId;
    public String channelName;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null && msg.obj instanceof PushContentEntity) {
				PushContentEntity bean = (PushContentEntity) msg.obj;
				doShowPush(bean);
			}
			super.handleMessage(msg);
		}
	};

	public PushNotificationManager(Context context) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context = context;
		channelName = this.context.getPackageName();
        channelId = "360_game_push_" + channelName;
	}

	/**
	 * Once the instance exists, later contexts passed here are ignored; only showNotification
	 * swaps the stored context.
	 */
	public static PushNotificationManager getManager(Context context) {
		if (instance == null) {
			instance = new PushNotificationManager(context);
		}
		CommonLog.logDebug(TAG, "PushNotificationManager getManager.");
		return instance;
	}

	/**
	 * Overwritten by every showNotification call and read by all later lookups, intents and the
	 * wake lock.
	 */
	public Context context;

    /**
     * Created lazily by acquireWakeLock and set back to null after an explicit release, so the
     * next acquire builds a fresh lock.
     */
    public PowerManager.WakeLock wakeLock = null;

	/**
	 * 文件名  如 drawable/qihoo360_a_orange_icon  可直接传入图标资源的名称
	 */
	private int getDrawableResId(String icon) {
	    // Looks the name up as a drawable in the application package, then falls back to the
	    // launcher icon. It returns 0 only when the context is null or both lookups fail;
	    // exceptions and errors are logged and leave the id unchanged.
	    if(context == null) {
	    	return 0;
	    }
		String pkgName = context.getApplicationContext().getPackageName();
		int id = 0;
		try {
			id = context.getResources().getIdentifier(icon, "drawable", pkgName);
		} catch (Exception e) {
			CommonLog.logError(TAG, e);
		} catch (Error e) {
			CommonLog.logError(TAG, e);
		}
		CommonLog.logDebug(TAG, "icon: " + icon + ", id: " + id);
		if (id == 0) {
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 0);
				// A zero icon means the application declares none, so only positive ids replace
				// the failed lookup.
				if (pi.applicationInfo.icon > 0) {
					id = pi.applicationInfo.icon;
				}
				CommonLog.logDebug(TAG, "pkg: " + pkgName + ",applicationInfo.icon, id: " + id);
			} catch (Exception e) {
				CommonLog.logError(TAG, e);
			} catch (Error e) {
				CommonLog.logError(TAG, e);
			}
		}
		return id;
	}

	private int getIdResId(String idName) {
		return getResourceId(idName, "id");
	}
	
	private int getLayoutResId(String layoutName) {
		return getResourceId(layoutName, "layout");
	}

	/**
	 * 通知栏显示一条消息。
	 */
	public synchronized void showNotification(Context context, final PushContentEntity pushContentEntity) {
		// The context is replaced before validation, so even a rejected call changes what later
		// lookups use.
		this.context = context;
		if (this.context == null || notificationManager == null || pushContentEntity == null
				|| TextUtils.isEmpty(pushContentEntity.getMessageId())) {
			CommonLog.logDebug(TAG, "invalid null params in   showNomalNotification().");
			return;
		}
		CommonLog.logDebug(TAG, "prepare to download.");
		downloadIcon(pushContentEntity);
	}

	public void downloadIcon(final PushContentEntity bean) {
		if (bean == null || !bean.isValid(context)) {
			CommonLog.logDebug(TAG, "param bean is invalid.  in  doDownload()");
			return;
		}
		CommonLog.logDebug(TAG, "prepare to download icon--", bean.getIconUrl());
        // With no icon URL the notification is shown at once on the caller's thread; otherwise it
        // is shown from the download callback with whatever path the task reports.
        if(TextUtils.isEmpty(bean.getIconUrl())){
            bean.setIconPath("");
            doShowPush(bean);
        }else{
            IconDownloadTask task = new IconDownloadTask(context, ".png", new IconDownloadListener() {

                @Override
                public void onDownloaded(String iconPath) {
                    CommonLog.logDebug(TAG, "download icon  finished,filepath--", iconPath);
                    bean.setIconPath(iconPath);
                    doShowPush(bean);
                }
            });
            task.execute(bean.getIconUrl());
        }
	}

	/**
	 * 创建自定义视图的通知，自定义视图创建失败时改用普通通知。
	 */
	private Notification createRemoteViewNotification(PushContentEntity bean, int notifyId) {
		if (bean == null) {
			CommonLog.logDebug(TAG, "pushContentEntity  is empty, so return.");
			return null;
		}
		// Only logged; the views below fall back to the bundled icon when the file is absent.
		if(TextUtils.isEmpty(bean.getIconPath()) || !FileUtil.isFileExists(bean.getIconPath())){
			CommonLog.logDebug(TAG, "当前push图片下载失败");
		}
		String curModel = Build.MODEL.toUpperCase();
		Intent openIntent = createOpenIntent(bean);
		if (openIntent == null) {
			CommonLog.logDebug(TAG, "openIntent  is emty ,so return.");
			return null;
		}
		// The notification id doubles as the request code, so each message gets its own
		// PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when the same message is
		// shown again.
		PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, notifyId, openIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		RemoteViews remoteViews = null;
		RemoteViews remoteViewsHeadUp = null;
		try {
			// A missing normal layout switches to the standard notification, while a missing
			// heads-up layout just reuses the normal view.
			remoteViews = createRemoteViews(bean, false);
			remoteViewsHeadUp = createRemoteViews(bean, true);
			if (remoteViews == null) {
				CommonLog.logDebug(TAG, "自定义push创建失败，使用系统默认资源");
				CommonLog.logDebug(TAG, "remoteViews  is null .");
				return createNormalNotification(bean, false, notifyId);
			} else if(remoteViewsHeadUp == null){
				remoteViewsHeadUp = remoteViews;
			}
		} catch (Exception e) {
			// If creation throws, building continues with whatever views were assigned before the
			// exception.
			CommonLog.logError(TAG, e);
		}
		CommonLog.logDebug(TAG, "begin to   createRemoteViewNotification.");
		int iconId = getDrawableResId("qihoo360_a_orange_icon");
		Notification.Builder builder = new Notification.Builder(context);
		if (iconId > 0) {
			builder.setSmallIcon(iconId).build();
		}
        int defaults = Notification.DEFAULT_LIGHTS;
        builder.setWhen(System.currentTimeMillis());
        builder.setContent(remoteViews);
        builder.setDefaults(defaults);
        builder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= 21) {
        	builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        	builder.setFullScreenIntent(null, true);
        }
        // Creating a channel that already exists is allowed; Android keeps the importance from the
        // first creation or the user's setting.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager
                    .IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= 21) {
        	// The heads-up view and content intent are set on the built object rather than through
        	// the builder.
        	notification.headsUpContentView = remoteViewsHeadUp;
        }
        notification.contentIntent = openPendingIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        CommonLog.logDebug(TAG, "model:", curModel);
        // On models whose name contains OPPO the notification is also flagged as an ongoing event.
        if (curModel.contains("OPPO")) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        // -1 is Notification.STREAM_DEFAULT.
        notification.audioStreamType = -1;
		return notification;
	}

    /**
     * Reached from the handler, from the icon download callback or directly from downloadIcon, and
     * is not synchronized; any exception or error is logged, not thrown.
     */
    public void doShowPush(final PushContentEntity bean) {
        final int notifyId = getNotifyId(bean.getMessageId());
        try {
            CommonLog.logDebug(TAG, "notifyId:", notifyId);
            Notification notification = createRemoteViewNotification(bean, notifyId);
            if (notification == null) {
                CommonLog.logDebug(TAG, "notification is null. doShowPush().");
                return;
            }
            CommonLog.logDebug(TAG, "going 2 call notify, doShowPush().");
            notificationManager.notify(notifyId, notification);
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();
            CommonLog.logDebug(TAG, "isScreenOn: ", isScreenOn);
            // The lock's own timeout and this delayed release both fire after wakeTimeoutMillis;
            // the release also drops the stored lock.
            if (!isScreenOn) {
                acquireWakeLock(wakeTimeoutMillis, context);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        releaseWakeLock();
                    }
                }, wakeTimeoutMillis);
            }

        } catch (Exception e) {
            CommonLog.logError(TAG, e);
        } catch (Throwable e) {
            CommonLog.logError(TAG, e);
        }
    }

	/**
	 * 把打开app 或者mweb的intent 放入广播接收者信息中，作为参数传递给广播接收者
	 */
	private Intent createOpenIntent(PushContentEntity pushContentEntity) {
		// Builds an explicit broadcast to QPushMessageReceiver with the clicked action. It carries
		// a PushMessageModel with id and content, the raw push id, the target URL and the package
		// name, and returns null only for a null entity.
		if (pushContentEntity == null)
			return null;
		Intent intent = new Intent(context, QPushMessageReceiver.class);
		intent.setAction(QPushMessageReceiver.KEY_NOTIFICATION_CLICKED);
		PushMessageModel model = new PushMessageModel();
		model.messageId = pushContentEntity.getMessageId();
		model.content = pushContentEntity.getContent();
		intent.putExtra("key_message", model);
		intent.putExtra("pushid", pushContentEntity.getMessageId());
		intent.putExtra("push.webview.url", pushContentEntity.getUrl());
		intent.putExtra("push.notification.pkg.pname", context.getPackageName());
		return intent;
	}

	/**
	 * 创建一个普通的通知栏消息。不带按钮，不是自定义通知。
	 * 
	 * @param bean 普通通知相关的参数实例
	 * @return 生成的一个Notification实例。
	 */
	private Notification createNormalNotification(PushContentEntity bean, boolean isActual, int notifyId) {
		// Builds a standard notification with trimmed title and text, private lock-screen
		// visibility and a large icon from the downloaded file or the small icon resource.
		CommonLog.logDebug(TAG, "begin to   createNormalNotification.");
		Intent openIntent = createOpenIntent(bean);
		if (openIntent == null) {
			CommonLog.logDebug(TAG, "openIntent  is emty ,so return.");
			return null;
		}
		PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, notifyId, openIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);	
		
		
		int iconId = getDrawableResId("qihoo360_a_orange_icon");
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(bean.getTitle().trim());
		builder.setContentText(bean.getText().trim());
		if (iconId > 0) {
			builder.setSmallIcon(iconId);
		}
		builder.setWhen(System.currentTimeMillis());
		builder.setVisibility(Notification.VISIBILITY_PRIVATE);
		builder.setContentIntent(openPendingIntent);
		builder.setFullScreenIntent(null, true);
		Bitmap largeIcon = getLargeIcon(bean, iconId);
		if (largeIcon != null && !largeIcon.isRecycled()) {
			builder.setLargeIcon(largeIcon);
		}
		builder.setLargeIcon(largeIcon);

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager
                    .IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }
        Notification notification = builder.build();
        // The timestamp, ticker and lights-only defaults are written directly on the built
        // notification.
        notification.when = System.currentTimeMillis();
        notification.tickerText = bean.getTitle();
        int defaults = Notification.DEFAULT_LIGHTS;
        notification.defaults = defaults;
        return notification;
	}

	private Bitmap loadBitmap(String path) {
		// Returns null for an empty path, a missing file, a failed decode or any exception, so
		// callers only need one null check.
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			boolean exist = FileUtil.isFileExists(path);
			if (!exist) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		} catch (Exception exception) {
		}
		return null;
	}

	/**
	 * 若无法从目录读取到图片文件，则采用图标资源。
	 */
	private Bitmap getLargeIcon(PushContentEntity pushContentEntity, int iconResId) {
		// Uses the downloaded file when it decodes. Otherwise it takes the bitmap of the icon
		// resource, drawing non-bitmap drawables onto a new ARGB_8888 bitmap.
		Bitmap largeIcon = loadBitmap(pushContentEntity.getIconPath());
		if (largeIcon == null || largeIcon.isRecycled()) {
			// An adaptive launcher icon (API 26+) is no BitmapDrawable: it is drawn onto a bitmap.
			Drawable draw = context.getResources().getDrawable(iconResId);
			if (draw instanceof BitmapDrawable) {
				largeIcon = ((BitmapDrawable) draw).getBitmap();
			} else if (draw != null) {
				// Intrinsic sizes are -1 for drawables without one, so both sides are clamped to
				// at least 1 pixel.
				int w = Math.max(1, draw.getIntrinsicWidth());
				int h = Math.max(1, draw.getIntrinsicHeight());
				largeIcon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				draw.setBounds(0, 0, w, h);
				draw.draw(new android.graphics.Canvas(largeIcon));
			}
		}
		return largeIcon;
	}
	
	private RemoteViews createRemoteViews(PushContentEntity pushContentEntity, Boolean headUpView) {
		if (pushContentEntity == null) {
			CommonLog.logDebug(TAG, "invalide  param  , pushContentEntity is empty.");
			return null;
		}
        // The heads-up flag picks between two layouts; a missing layout returns null, which the
        // caller treats as the signal to fall back.
        int layoutId = headUpView ? getLayoutResId("push_sdk_icon_text_headup_view") : getLayoutResId("push_sdk_icon_text_view");
        if (layoutId <= 0) {
            CommonLog.logDebug(TAG, "layout资源文件不存在,");
            return null;
        }
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
		Bitmap largeIcon = loadBitmap(pushContentEntity.getIconPath());
		if (largeIcon != null && !largeIcon.isRecycled()) {
			// Both branches target the same image view; a missing downloaded file falls back to
			// the bundled drawable.
			remoteViews.setImageViewBitmap(getIdResId("puchIconImg"), largeIcon);
		} else {
			int resId = getDrawableResId("qihoo360_a_orange_icon");
			remoteViews.setImageViewResource(getIdResId("puchIconImg"), resId);
		}
		remoteViews.setTextViewText(getIdResId("pushTitleTV"), pushContentEntity.getTitle());
		remoteViews.setTextViewText(getIdResId("pushContentTV"), pushContentEntity.getText());
		Date d = new Date();
		// Formats the current local time with an unpadded hour and two-digit minutes, for example
		// 9:05 at 09:05 or 14:30 at 14:30.
		String ts = d.getHours() + ":" + (d.getMinutes() < 10 ? "0" + d.getMinutes() : d.getMinutes());
		remoteViews.setTextViewText(getIdResId("pushTsTv"), ts);
		CommonLog.logDebug(TAG, "createRemoteViews  return value is null:", false);
		return remoteViews;
	}

	private int getNotifyId(String msgId) {
		// The same package and message id always give the same id, so a repeated message replaces
		// its earlier notification. 0 - Integer.MIN_VALUE overflows back to itself, so that single
		// hash stays negative.
		String content = context.getPackageName() + ".push.notification.id." + msgId;
		int hashCodeValue = content.hashCode();
		return hashCodeValue < 0 ? (0 - hashCodeValue) : hashCodeValue;
	}

	private int getResourceId(String idName, String typeDef) {
		// Returns 0 when the context is null, the name is not found or the lookup throws.
		int id = 0;
		if (context == null) {
			CommonLog.logDebug(TAG, "mContext is emtpy.");
			return 0;
		}
		String packName = "";
		try {
			packName = context.getApplicationContext().getPackageName();
			id = context.getResources().getIdentifier(idName, typeDef, packName);
		} catch (Exception e) {
			CommonLog.logError(TAG, e);
		} catch (Error e) {
			CommonLog.logError(TAG, e);
		}
		CommonLog.logDebug(TAG, "packname:" + packName + ",idName: " + idName + ",typeDef:" + typeDef + ", id: " + id);
		return id;
	}

    public void acquireWakeLock(long timeout, Context context) {
        if(context == null) {
            return;
        }
        // The lock is created once and reused. SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP
        // turns the screen on, and ON_AFTER_RELEASE keeps it lit briefly after release.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, TAG);
        }
        // Acquiring with a timeout makes the system release the lock by itself once the time
        // passes.
        wakeLock.acquire(timeout);
    }

    public void releaseWakeLock() {
        CommonLog.logInfo(TAG, " ---------------------------------取消点亮");
        // If the timeout already ended the hold, isHeld is false and the stored lock is kept for
        // the next acquire.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
