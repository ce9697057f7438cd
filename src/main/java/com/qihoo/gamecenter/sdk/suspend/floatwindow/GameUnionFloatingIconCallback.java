/*
 * Handles events from the floating game icon and its menu. A click on a menu entry stores that
 * entry in currentItem, then checks the network, reports click statistics and routes by the
 * entry's name to the personal center, a live room, the wallet, the bulletin board, the activity
 * page or a generic plugin activity. Wallet and activity entries need a login first: when the user
 * is not logged in, an SDK activity is invoked, and the target opens from its callback only if the
 * user is logged in by then. onFloatIconEvent only reports which menu entries were shown, for
 * event codes 1, 4 and 5.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stat.StatConstants;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.suspend.log.FloatEventReporter;
import com.qihoo.gamecenter.sdk.suspend.log.FloatLogger;
import com.qihoo.gamecenter.sdk.suspend.check.FloatAppChecker;
import com.qihoo.gamecenter.sdk.suspend.check.FloatConfigProvider;
import com.qihoo.gamecenter.sdk.suspend.launch.FloatActionLauncher;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconCallback;
import com.qihoo.gamecenter.sdk.suspend.personal.model.ExtraInfo;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import java.util.HashMap;
import java.util.List;

import app.json.JsonException;
import app.json.JsonObject;

public class GameUnionFloatingIconCallback implements FloatingIconCallback {
	/**
	 * Used for every stat report, toast and activity start; when it is null, onMenuItemClick does
	 * nothing.
	 */
	public final Context context;

	public GameUnionFloatingIconCallback(Context context) {
		this.context = context;
	}

	/**
	 * The last clicked menu entry. openCurrentItem and openWukongRoom read it, and so does the
	 * login callback in openActivityPage when it fires later, so a newer click made before that
	 * callback opens the newer entry.
	 */
	public ExtraInfo currentItem;

	@Override
	public void onMenuItemClick(FloatingIconEvent event) {
		if (context == null || event == null) {
			return;
		}
		Object obj = event.objParam;
		// instanceof is already false for null, so any payload that is not an ExtraInfo is logged
		// and ignored.
		if (obj == null || !(obj instanceof ExtraInfo)) {
			FloatLogger.log("GameUnionFloatingIconCallbackImpl",
					"menuData.objParam   is null or not the instance of CurrgameConfigEntity!!");
			return;
		}
		currentItem = (ExtraInfo)obj;
		boolean is_network_connected = LoginModuleUtils.isNetworkConnected(context);
		// The settings entry returns before the network check, the stats and the routing.
		if ("float_setting".equals(currentItem.getName())) {
			return;
		}

		// Only the alarm clock entry may go on without a network; every other entry shows a toast
		// and stops here.
		if (!is_network_connected && !"alarm_clock".equals(currentItem.getName())) {//网络不通且不是闹钟项时提示并返回
			ToastUtil.showToastWithGravity(this.context, "网络环境不通，请检查后重试", Gravity.BOTTOM);//没网络
			return;
		}
		String iconurl = "";
		String url = "";
		if (null != currentItem){
			iconurl = currentItem.getLink();
			url =  currentItem.getDesc();
		}
        HashMap<String, String> map = new HashMap<String,String>();
        map.put("iconurl", iconurl);
        map.put("url", url);
        // The event name carries the entry name, so an entry named "float_wallet" is reported
        // under the event ending in "_float_wallet", besides the shared total event below.
        StatReporter.report(context, "360sdk_support_base_floaticon_click_menu_item_" + currentItem.getName(), map);
        HashMap<String, String> map1 = new HashMap<String,String>();
        map1.put("from", currentItem.getName());
        map1.put("iconurl", iconurl);
        StatReporter.report(context, "360sdk_support_base_floaticon_click_menu_item_total", map1);
		// The live and activity entries are matched ignoring case, the others exactly; any
		// unmatched name falls through to the generic plugin launch.
		if("float_personal".equals(currentItem.getName())){
			try{
				FloatActionLauncher.openPersonalCenter(context, currentItem.getPackageName(), false);
			}catch(RemoteException e){
				e.printStackTrace();
			}
		} else if("float_live".compareToIgnoreCase(currentItem.getName()) == 0){//直播
			openWukongRoom();
		}else if ( "float_wallet".equals(currentItem.getName()) ){
			openWalletPage();
		}
		else if ("float_board".equals(currentItem.getName())) {
			CompetitionBulletinManager.getInstance().show(context, "fuchuang");
		} else if("float_activity".compareToIgnoreCase(currentItem.getName()) == 0){
			// The login entrance stat is reported as soon as openActivityPage returns, which for a
			// logged-out user is before the login callback has run.
			openActivityPage();
			HashMap<String,String> p = new HashMap<String, String>();
        	p.put("ent_source", "浮窗调用登录-活动");
			StatReporter.report(context, "360sdk_login_entrance",p);
		}else{
			openCurrentItem();
		}
		// Reported for every entry that got past the setting and network checks, whichever branch
		// ran.
		FloatEventReporter.report("360FloatSdk_click_"+currentItem.getName(), currentItem.getPackageName(), context);
	}

	/**
	 * Builds a JSON payload with the landscape flag and the entry's summary as "params", then
	 * launches the plugin activity described by the entry.
	 */
	public void openCurrentItem() {
		JsonObject json = null;
		try {
			json = new JsonObject();
			Configuration config = context.getResources().getConfiguration();
			json.put("screen_orientation",
					(config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false);

			// A non-empty summary is parsed as a JSON object and nested under "params"; an empty
			// one puts an empty string instead.
			json.put("params", TextUtils.isEmpty(currentItem.getSummary()) ? "" : new JsonObject(currentItem.getSummary()));//参数
		} catch (JsonException e) {
			e.printStackTrace();
		}
		// json is created before the summary is parsed, so when parsing throws, it is still
		// non-null here but carries only screen_orientation.
		FloatLogger.log("GameUnionFloatingIconCallbackImpl", "JSON:[" + json.toString() + "]");
		try {
			// The entry's tag is used as the component's package and its label as the activity
			// class name.
			startPluginActivity(currentItem.getPackageName(), currentItem.getTag(), currentItem.getLabel(), json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openWukongRoom() {
		if (null == context) {
			return;
		}
		// The description is used as the room id only in the stat and the log; the launcher gets
		// just the package name.
		String roomId = currentItem.getDesc();
		HashMap<String,String> p = new HashMap<String, String>();
		p.put("from", "GameUnionFloatingIconCallbackImpl");
		p.put("roomid", roomId);
		StatReporter.report(context, "360sdk_wukong_homepage_show", p);
		FloatLogger.log("GameUnionFloatingIconCallbackImpl", "[openWukong] roomId=" + roomId);
		FloatActionLauncher.openLiveRoom(context, currentItem.getPackageName(), false);
		// The live state is set after the launch call whether or not the room actually opened.
		FloatActionLauncher.setLiveState(context, true);
	}

	public void openActivityPage() {
		// Login is checked first; if the user is logged out, an SDK activity is started and the
		// page may open later in its callback instead.
		if(!isLoggedIn()){
			Intent intent = new Intent();
			intent.putExtra("function_code", 257);
			Configuration config = context.getResources().getConfiguration();
			intent.putExtra("screen_orientation",
					(config.orientation == Configuration.ORIENTATION_LANDSCAPE) );


			intent.putExtra("is_in_sdk_call", true);
			// The callback checks the login again, so if the user is still not logged in, nothing
			// opens; Throwable is caught so a failure in openCurrentItem does not escape the
			// callback.
			LoginModuleUtils.invokeSdkActivity(context, intent, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					try{
						if(isLoggedIn()){
							openCurrentItem();
						}
					}catch(Throwable e){
						e.printStackTrace();
					}
				}
			});
		}else{
			openCurrentItem();
		}
	}
	public void openWalletPage(){
		// Same login gate as openActivityPage, except that the target is the wallet container
		// rather than the clicked entry.
		if(!isLoggedIn()){
			Intent intent = new Intent();
			intent.putExtra("function_code", 257);
			Configuration config = context.getResources().getConfiguration();
			intent.putExtra("screen_orientation",
					(config.orientation == Configuration.ORIENTATION_LANDSCAPE) );


			intent.putExtra("is_in_sdk_call", true);
			LoginModuleUtils.invokeSdkActivity(context, intent, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					try{
						if(isLoggedIn()){
							openWalletContainer();
						}
					}catch(Throwable e){
						e.printStackTrace();
					}
				}
			});
		}else{
			openWalletContainer();
		}

	}
	/**
	 * Starts the container activity inside the host app's own package, with an inner params object
	 * holding function code 1030 and empty url, app_name and sms fields. The stat uses the same
	 * event name as the live room, told apart by the "wallet" key.
	 */
	public void openWalletContainer(){
		if(null == context){
			FloatLogger.log("GameUnionFloatingIconCallbackImpl", "ivalided context. " );
			return ;
		}
		HashMap<String,String> p = new HashMap<String, String>();
		p.put("from", "GameUnionFloatingIconCallbackImpl");
		p.put("wallet", "wallet");
		StatReporter.report(context, "360sdk_wukong_homepage_show", p);
		try {
			JsonObject json = null;
			try {
				JsonObject param = new JsonObject();
				param.put("function_code", 1030);
				param.put("url", "");
				param.put("app_name", "");
				param.put("sms", "");
				json =new JsonObject();
				Configuration orientation_param = context.getResources().getConfiguration();
				json.put("screen_orientation",
						(orientation_param.orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false);
				json.put("params", param);
			} catch (JsonException e) {
				e.printStackTrace();
			}
			FloatLogger.log("GameUnionFloatingIconCallbackImpl", "JSON:[" + json.toString() + "]");
			FloatLogger.log("GameUnionFloatingIconCallbackImpl", " paramJson:[" + json.toString() + "]");
			Intent intent = new Intent();
			// NEW_TASK is required because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("params",json.toString());
			intent.setComponent(new ComponentName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity"));
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void startPluginActivity(String packgename, String qt, String activityName, String paramJson) {
		// If the package, the target package or the activity name is empty, nothing is started and
		// nothing is logged.
		if (TextUtils.isEmpty(packgename) || TextUtils.isEmpty(qt) || TextUtils.isEmpty(activityName)) {
			return;
		}
		FloatLogger.log("GameUnionFloatingIconCallbackImpl",
				"packgename:[" + packgename + "] .activityName:[" + activityName + "] . paramJson:[" + paramJson + "]");
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("params",paramJson);
		intent.putExtra("pkg_name", packgename);
		// pkg_qt comes from the shared config provider, not from the menu entry.
		String pkgQt = FloatConfigProvider.getInstance(context).getPkgQt();
		intent.putExtra("pkg_qt", pkgQt);
		intent.setComponent(new ComponentName(qt, activityName));
		context.startActivity(intent);
	}

	@Override
	public void onFloatIconEvent(int eventCode) {
		// Code 1 reports the first visible entries: a list of up to 5 is reported in full, while a
		// longer one is cut to 4 (for example 8 entries report indices 0 to 3).
		if (1 == eventCode) {
			List<ExtraInfo> mList = FloatAppChecker.getInstance().getMenuList();
			SdkLog.log("GameUnionFloatingIconCallbackImpl", "mList is null : ", (mList == null));
			if (mList != null && mList.size() > 0) {
				int iMenuCount = 5;
				int mListSize = mList.size();
				if (mListSize > iMenuCount) {
					mListSize = iMenuCount - 1;
				}
				for (int i = 0; i < mListSize; i++) {
					ExtraInfo tItem = mList.get(i);
					FloatEventReporter.report("360FloatSdk_show_after_click_" + tItem.getName(), tItem.getPackageName(), context);
				}
			}
		} else if (4 == eventCode) {
			// Code 4 reports only the entries beyond the first page: with 8 entries it reports
			// indices 4 to 7, so together with code 1 each entry is counted once; with 5 or fewer
			// it returns.
			List<ExtraInfo> mList = FloatAppChecker.getInstance().getMenuList();
			if (mList != null && mList.size() > 0) {
				int iMenuCount = 5;
				int mListSize = mList.size();
				if (mListSize <= iMenuCount ) {
					return;
				}
				for (int i = iMenuCount - 1; i < mListSize; i++) {
					ExtraInfo tItem = mList.get(i);
					FloatEventReporter.report("360FloatSdk_show_after_click_" + tItem.getName(), tItem.getPackageName(), context);
				}
			}
		} else if (5 == eventCode) {
			// Code 5 reports that the menu was shown, tagged with the float icon URL when the
			// float info is present, then reports every entry with its link and description.
			FloatInfoRequest.FloatConfigResult tFloatInfoResult = FloatAppChecker.getInstance().getFloatInfo();
			String iconurl = "";
			if (null != tFloatInfoResult) {
				iconurl = tFloatInfoResult.iconUrl;
			}

            HashMap<String, String> maps1 = new HashMap<String,String>();
                        maps1.put("iconurl", iconurl);
                        StatReporter.report(context, "360sdk_support_base_floaticon_menu_show", maps1);
                        StatReporter.report(context, StatConstants.FLOAT_ICON_MENU_SHOW_EVENT, maps1);
                        HashMap<String, String> maps2 = new HashMap<String,String>();
                        maps2.put("from", "base_icon");
                        StatReporter.report(context, "360sdk_support_floaticon_click_total", maps2);

			List<ExtraInfo> mList = FloatAppChecker.getInstance().getMenuList();
			// The menu-shown stats above are sent even when the list is empty; only the per-entry
			// reports are skipped.
			if (mList == null || mList.size() <= 0) {
				return;
			}
			int mListSize = mList.size();
			SdkLog.log("GameUnionFloatingIconCallbackImpl", "mList size : " + mListSize);
			for (int i = 0; i < mListSize; i++) {
				ExtraInfo tItem = mList.get(i);
				String item_iconurl = "";
				String item_url = "";
				if (tItem != null){
					item_iconurl = tItem.getLink();
					item_url = tItem.getDesc();
				}
				HashMap<String, String> map = new HashMap<String,String>();
				map.put("iconurl", item_iconurl);
				map.put("url", item_url);
				StatReporter.report(context, "360sdk_support_base_floaticon_show_menu_item_" + tItem.getName(), map);
				StatReporter.report(context, "360sdk_support_base_floaticon_show_menu_item_total", map);
			}
		}
	}


	/**
	 * Counts as logged in only when the qid, the token and the user name are all non-empty.
	 */
	public boolean isLoggedIn() {
		String qid = LoginInfo.getQid();
		String token = LoginInfo.getToken();
		String uname = LoginInfo.getUserName();
		if(!TextUtils.isEmpty(qid) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(uname)){
			return true;
		}
		return false;
	}
}
