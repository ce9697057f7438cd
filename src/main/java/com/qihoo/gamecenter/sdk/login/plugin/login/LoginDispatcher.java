/*
 * Routes login work to task classes. dispatchTask always runs a PluginTask. dispatchLogin picks a
 * task by the params' login step: 2, 3 and 5 start a LoginTask, 4 starts an AppLoginTask with the
 * params' app id, and any other step is only logged. Both methods are synchronized on the class
 * and throw before creating any task when termination is null. buildExtraParams collects SDK and
 * device values into a map.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.task.AppLoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.LoginTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.PluginTask;
import com.qihoo.gamecenter.sdk.login.plugin.task.TaskTermination;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

import java.util.HashMap;

/**
 * 登录管理器，负责分发登录或任务的调用
 * */
public class LoginDispatcher {

    public static synchronized void dispatchTask(Context context, Intent intent, LoginParams params, TaskTermination termination, boolean isRotate) {
        // The parameter is already declared as TaskTermination, so only null reaches the
        // exception.
        if (termination == null || !(termination instanceof TaskTermination)) {
            throw new IllegalArgumentException("TaskTermination 参数不能为空");
        } else {
            new PluginTask(context, intent, params, isRotate).execute(termination);
        }
    }
    
    public static synchronized void dispatchLogin(Context context, Intent intent, LoginParams params, TaskTermination termination, boolean isRotate){
    	if (termination == null || !(termination instanceof TaskTermination)) {
    		throw new IllegalArgumentException("TaskTermination 参数不能为空");
    	} else {
    		// The step comes from LoginParams.setLoginStep; its initial value 0 falls to the
    		// default branch and starts no task.
    		int loginMethod = params.getLoginStep();
    		Logger.logVerbose("GoLogin", "login method" + loginMethod);
    		switch (loginMethod){
        	case 2:
        	case 3:
        		new LoginTask(context, intent, params, isRotate).start(termination);
        		break;
        	case 4:
        		// Only this branch passes the app id, which stays null unless setAppId was called
        		// on the params.
        		new AppLoginTask(context, intent, params, params.getAppId(), isRotate).start(termination);
        		break;
        	case 5:
        		new LoginTask(context, intent, params, isRotate).start(termination);
        		break;
        	default:
        		Logger.logVerbose("GoLogin", "login type can not process!!");
        		break;
        	}
    	}
    }
    
    /**
     * Any exception stops the filling, and the map is returned with only the entries put before
     * the failure; the result is never null.
     */
    public static HashMap buildExtraParams(Context context) {
    	HashMap extraParams = new HashMap();
    	try {
    		extraParams.put("v", DeviceUtil.getSdkVersion()); // 版本号
    		// The device id is hashed before it goes into the map.
    		extraParams.put("mid", CryptoUtils.hash(DeviceUtil.getDeviceId(context))); // mid号
    		extraParams.put("mgsdk_channel", DeviceUtil.getChannelId(context)); // 渠道号
    		extraParams.put("mgsdk_login_type", LoginParams.getLoginType());
    		extraParams.put("m2", DeviceUtil.getM2(context)); // m2
     
            String m2 = QhOaidUtils.getQdasM2(context);
            CommonLog.logDebug("qh_oaid", "88qdasM2=", m2);
            String oadi = QhOaidUtils.getOaidFromSdk();
            CommonLog.logDebug("qh_oaid", "88oadi=", oadi);
            // Empty or null oaid and qdas_m2 values are stored as "" rather than null.
            extraParams.put("oaid",TextUtils.isEmpty(oadi)?"":oadi); // oaid
            extraParams.put("qdas_m2",TextUtils.isEmpty(m2)?"":m2); // qdas_m2
            String brand = Build.BRAND;
            String model = Build.MODEL;
            String os_version = Build.VERSION.RELEASE;
            extraParams.put("brand",brand);//手机品牌
            extraParams.put("model",model);//手机型号
            extraParams.put("os_version",os_version);//手机系统版本
		} catch (Exception e) {
		}
		return extraParams;
	}
}
