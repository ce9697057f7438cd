/*
 * Takes callbacks from the QPushReceiver base class and hands push traffic either to the loaded
 * plugin or to the host app's own handlers. Each handler returns at once when
 * SDKVersion.SDK_NEW_VERSION_CODE is below 752, so on such builds only the base onReceive does any
 * work. Connection, token and alias events are logged and rebroadcast to the app's own UI through
 * sendMessage. Pass-through messages and notification clicks are parsed and forwarded. Clicks
 * reach onExtra through a custom action recognised in onReceive; onNotificationMessageClicked
 * itself only logs.
 */
package com.qihoo.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.push.PushBizEnter;
import com.qihoo.gamecenter.push.handler.NotificationClickHandler;
import com.qihoo.gamecenter.push.handler.entity.PushContentEntity;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.cx.QPushReceiver;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;

public class QPushMessageReceiver extends QPushReceiver
{
	public static final String TAG = "QPushMessageReceiver";
	
	/**
	 * Created on the first pass-through message handled locally, then reused for later messages on
	 * the same receiver instance.
	 */
	public PushBizEnter mBizEnter = null;
	/**
	 * onReceive treats this action as a notification click. It is a mutable static, so changing it
	 * changes which action is matched.
	 */
	public static String KEY_NOTIFICATION_CLICKED = "key_on_extra";

	//send the message to ui
	private void sendMessage(Context context, String message) {
		CommonLog.logDebug("test_new_receive", "send_message:" + message);
		Intent intent = new Intent();
		// The action carries the package name as a prefix and the intent is pinned to this
		// package, so only this app receives the status text in the "msg" extra.
		intent.setAction(context.getPackageName() + ".action.updateUI");
		intent.setPackage(context.getPackageName());
		intent.putExtra("msg", message);
		context.sendBroadcast(intent);
    }
    /**
     * 注册上线
     */
    @Override
    public void onConnected(Context context)
    {
        if(SDKVersion.SDK_NEW_VERSION_CODE < 752) return;

        sendMessage(context,"onConnected");
        CommonLog.logDebug(TAG, "QPushMessageReceiver onConnected");
        try {
            // The package name doubles as the push alias; unsetAlias runs only when the name comes
            // back empty. Any exception is swallowed, and the alias then stays as it was.
            String primaryKey = context.getPackageName();
            if (!TextUtils.isEmpty(primaryKey))
                PushClientAgent.getInstance().setAlias(context, primaryKey);
            else
                PushClientAgent.getInstance().unsetAlias(context);
        } catch (Exception ignored) {
        }


    }

    /**
     * 连接断开
     */
    @Override
    public void onDisconnected(Context context)
    {
        if(SDKVersion.SDK_NEW_VERSION_CODE < 752) return;
        sendMessage(context, "onDisconnected");
        CommonLog.logDebug(TAG, "QPushMessageReceiver onDisconnected");
    }

    public void onExtra(Context context, PushMessageModel mesg)
    {
        if(SDKVersion.SDK_NEW_VERSION_CODE < 752) return;
        CommonLog.logDebug(TAG, "onExtra mesg.");
        Intent mIntent = null;
        if(mesg != null && !TextUtils.isEmpty(mesg.messageId) && !TextUtils.isEmpty(mesg.content)) {
            CommonLog.logDebug(TAG, "" + mesg.messageId + ", content:" + mesg.content);

            // A null result, meaning content PushContentEntity cannot parse, ends handling with
            // nothing dispatched.
            PushContentEntity vPushContentEntity = PushContentEntity.parse(mesg.messageId, mesg.content);
            if (vPushContentEntity == null) {
                return;
            }

            mIntent = new Intent();
            mIntent.putExtra("pushid", vPushContentEntity.getPushId());
            mIntent.putExtra("", vPushContentEntity.getExtra());
            mIntent.putExtra("push.notification.pkg.pname", context.getPackageName());
        }

        // Reached when mesg is null or has an empty message id or content.
        if(mIntent == null) {
            CommonLog.logDebug(TAG, "intent  cannot  be  null.");
            return;
        }

        // When the plugin can work, [context, intent] goes to the host handler as command 50008.
        // Otherwise the host's NotificationClickHandler handles the click directly.
        if (ApkPluggingManager.getInstance().isPluginCanWork()) {
            CommonLog.logDebug(TAG, "点击了通知栏，发送给插件进行处理");
            ArrayList<Object> lstObjects = new ArrayList<Object>();
            lstObjects.add(context);
            lstObjects.add(mIntent);
            ApkPluggingManager.getInstance().sendCommandToHostHandler(1, 31, 50008, lstObjects);
        } else {
            CommonLog.logDebug(TAG, "点击了通知栏，发送给母体进行处理");
            new NotificationClickHandler().handleClick(context, mIntent, true);
        }
    }

    /**
     * 接收到通知消息
     */
    @Override
    @Deprecated
    public void onNotificationMessageArrived(Context context, PushMessageModel mesg)
    {
        if(SDKVersion.SDK_NEW_VERSION_CODE < 752) return;
        CommonLog.logDebug(TAG, "接收到通知栏消息\n" + 
        		"messageId:" + mesg.messageId + "\n" + 
        		"title:" + mesg.title + "\n" + 
        		"description:" + mesg.description + "\n" + 
        		"source:" + mesg.messageSource + "\n" + 
        		"jumpData:" + mesg.jumpData);
    }

    /**
     * 点击通知栏
     */
    @Override
    public void onNotificationMessageClicked(Context context, PushMessageModel model)
    {
        if(SDKVersion.SDK_NEW_VERSION_CODE < 752) return;
        CommonLog.logDebug(TAG,""+model.messageId+"\ntitle:"+model.title+"\n" +
                "description:"+model.description+"\n" +
                "source:"+model.messageSource+"\n" +
                "jumpData:"+model.jumpData+"");
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // super runs first, so the base class processes every broadcast even when the version
        // check below returns.
        super.onReceive(context, intent);
        if(SDKVersion.SDK_NEW_VERSION_CODE < 752) return;
        if(intent == null) return;
        String action = intent.getAction();
        CommonLog.logDebug(TAG, "QPushMessageReceiver onReceive action:" + action);
        // Only this custom action is handled here. A missing model, an extra of the wrong type or
        // any exception from onExtra ends handling silently.
        if(KEY_NOTIFICATION_CLICKED.equals(action)) {
            try {
                PushMessageModel model = (PushMessageModel) intent.getSerializableExtra("key_message");
                if(model == null) return;
                onExtra(context, model);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 接收到透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, PushMessageModel mesg)
    {
        if(SDKVersion.SDK_NEW_VERSION_CODE < 752) return;
        if(mesg == null) return;
        String str = "接收到透传消息，开发者可自定义格式\n" + 
        			 "messageId:" + mesg.messageId + "\n" + 
        			 "content:" + mesg.content + "\n" + 
        			 "source:" + mesg.messageSource;
        CommonLog.logDebug(TAG, str);
        sendMessage(context, str);

        String messageID=mesg.messageId;
        String messageString=mesg.content;
        String messageSource=mesg.messageSource;
        // The status text above is still broadcast when the content is empty; only the forwarding
        // below is skipped.
        if (TextUtils.isEmpty(messageString))  return;
        CommonLog.logDebug("receiveMsg:",context.getPackageName()+":"+messageID);

        // On the plugin path, [messageId, content] is sent as command 50007. Otherwise
        // PushBizEnter handles the message, using the context from PushSdkWorker rather than the
        // one passed to this callback.
        if (ApkPluggingManager.getInstance().isPluginCanWork()) {
            CommonLog.logDebug(TAG, "接收到消息，发送给插件处理：" + messageID);
            ArrayList<Object> lstObjects = new ArrayList<Object>();
            lstObjects.add(messageID);
            lstObjects.add(messageString);
            ApkPluggingManager.getInstance().sendCommandToHostHandler(1, 31, 50007, lstObjects);
        } else {
            CommonLog.logDebug(TAG, "接收到消息，发送给母体处理：" + messageID);
            if (mBizEnter == null) {
                mBizEnter = new PushBizEnter();
            }
            mBizEnter.handlePushMessage(PushSdkWorker.getContext(), messageID, messageString,true);
        }

    }

	@Override
	public void onToken(Context context, PushMessageModel mesg) 
	{
		if(SDKVersion.SDK_NEW_VERSION_CODE < 752) return;
		String str = mesg.messageSource;
		// For example, source "S" with token "T" gives "ST\n"; with an empty token only the source
		// is sent.
		if(!TextUtils.isEmpty(mesg.token))str = str + "" + mesg.token + "\n";
		CommonLog.logDebug(TAG, str);
		sendMessage(context, str);
	}

	@Override
	public void onSetAlias(Context context, PushMessageModel mesg) 
	{
        if(SDKVersion.SDK_NEW_VERSION_CODE < 752) return;
		String str = mesg.messageSource;
		// For example, source "S" with alias "a" and a successful result gives "S  set-alias :a
		// Success"; an empty alias reads as "unset-alias" instead.
		if(TextUtils.isEmpty(mesg.alias))
		{
			str = str + "  unset-alias ";
		}
		else
		{
			str = str + "  set-alias :" + mesg.alias;
		}
		
		if(mesg.aliasSuccess)
		{
			str = str + "  Success";
		}
		else
		{
			str = str + "  Fail";
		}
		CommonLog.logDebug(TAG, str);
		sendMessage(context, str);
	}

}
