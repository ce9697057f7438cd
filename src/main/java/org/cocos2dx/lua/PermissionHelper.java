/*
 * Connects Android permission prompts with Lua callbacks, all through static state. init must run
 * first to store the activity and the PermissionUtils. getPermission then records the Lua result
 * callback and posts the request to the UI thread. The outcome comes back through onActivityAgree
 * or onActivityRefuse. Each builds one JSON payload and sends it first to the result callback,
 * then to the agree or refuse callback set with onAgree or onRefuse.
 */
package org.cocos2dx.lua;

import android.util.Log;

import game.sdk.core.bridge.LuaBridge;

import game.sdk.core.permission.PermissionUtils;

import app.json.JsonException;
import app.json.JsonObject;

import org.cocos2dx.lib.Cocos2dxActivity;

/** 敏感权限帮助类。 */
public class PermissionHelper {

  public static final String TAG = "PermissionHelper";

  /**
   * Lua function IDs start at -1 and are passed to LuaBridge unchanged if never set.
   */
  public static int permissionAgreeCallbackLuaFunctionID = -1;

  public static int permissionRefuseCallbackLuaFunctionID = -1;

  public static int permissionResultCallbackLuaFunctionID = -1;

  /** 当前activity */
  public static Cocos2dxActivity mCocos2dxActivity;

  public static PermissionUtils permissionUtils;

  /**
   * 获取权限
   *
   * @param permissionCode 权限代码
   */
  public static void getPermission(
      int permissionCode,
      int requestCode,
      String permissions,
      int permissionResultCallbackLuaFunctionID) {
    // Only one result callback is stored. A second request made before the first is answered
    // replaces it, so both answers go to the newer callback.
    PermissionHelper.permissionResultCallbackLuaFunctionID =
        permissionResultCallbackLuaFunctionID;
    // Uses the activity stored by init, so calling this before init throws NullPointerException.
    // The request itself runs later, on the UI thread.
    mCocos2dxActivity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            permissionUtils.requestPermission(permissionCode, requestCode, permissions);
          }
        });
  }

  /** 初始化 */
  public static void init(Cocos2dxActivity cxa, PermissionUtils utils) {
    mCocos2dxActivity = cxa;
    permissionUtils = utils;
  }

  /** 授权同意回调，返回权限代码和任务号 */
  public static void onActivityAgree(int permissionCode, int requestCode) {
    JsonObject jsonObject = new JsonObject();
    try {
      jsonObject.put("permissionCode", permissionCode);
      // The request code is sent twice, under "responseCode" and "flag", so Lua may read either
      // key.
      jsonObject.put("responseCode", requestCode);
      jsonObject.put("flag", requestCode);
      jsonObject.put("status", true);
    } catch (JsonException e) {
      e.printStackTrace();
    }
    Log.i(TAG, "用户同意授权：" + permissionCode);
    // The result callback fires before the agree callback, and both receive the same string.
    LuaBridge.callFunction(permissionResultCallbackLuaFunctionID, jsonObject.toString());
    LuaBridge.callFunction(permissionAgreeCallbackLuaFunctionID, jsonObject.toString());
  }

  /** 授权拒绝回调，返回权限代码和任务号 */
  public static void onActivityRefuse(int permissionCode, int requestCode) {
    JsonObject jsonObject = new JsonObject();
    try {
      jsonObject.put("permissionCode", permissionCode);
      jsonObject.put("responseCode", requestCode);
      jsonObject.put("flag", requestCode);
      jsonObject.put("status", false);
    } catch (JsonException e) {
      e.printStackTrace();
    }
    Log.i(TAG, "用户拒绝授权：" + permissionCode);
    // Refusal follows the same order, result callback first and then the refuse callback, with
    // status false.
    LuaBridge.callFunction(permissionResultCallbackLuaFunctionID, jsonObject.toString());
    LuaBridge.callFunction(permissionRefuseCallbackLuaFunctionID, jsonObject.toString());
  }

  /** 设置授权通过的回调 */
  public static void onAgree(int agreeCallback) {
    permissionAgreeCallbackLuaFunctionID = agreeCallback;
  }

  /** 设置授权拒绝的回调 */
  public static void onRefuse(int refuseCallback) {
    permissionRefuseCallbackLuaFunctionID = refuseCallback;
  }

  /** 访问安装应用权限的设置界面 */
  public static void openInstallSetting(int requestCode) {
    // Both settings screens are delegated to DeviceInfo with the caller's request code.
    DeviceInfo.openInstallSetting(requestCode);
  }

  /** 访问App设置界面 */
  public static void openSetting(int requestCode) {
    DeviceInfo.openSetting(requestCode);
  }
}
