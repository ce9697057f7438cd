/*
 * Shows native alert dialogs and toasts on behalf of Lua code. init stores the activity that both
 * alert and toast use, so it must be called before either. Both post their work to that activity's
 * UI thread, so they can be called from any thread. alert reads its options from a JSON string,
 * with a fallback for each key. It reports the pressed button to a Lua callback as a JSON object
 * holding one boolean, "positive".
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import game.sdk.core.bridge.LuaBridge;

import app.json.JsonException;
import app.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** Popups 帮助类 */
public class PopupsHelper {

  /**
   * Static and shared by all calls; each call to init replaces it.
   */
  public static Activity activity;

  /**
   * 默认的对话框
   *
   * @param params title 标题; message 描述信息; cancelable 是否点击外部可关闭; titlePositive
   *     确认按钮文本; titleNagative 取消按钮文本; 按钮为空时不显示, 回调返回"positive"
   */
  public static void alert(final String params, final int callback) {
    activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            JsonObject json = new JsonObject();
            try {
              // Unparsable params are ignored silently and the empty object is kept. Every read
              // below then fails and falls back, giving an empty title and message, no buttons,
              // and cancelable true.
              json = new JsonObject(params);
            } catch (JsonException e) {
            }
            String title = "";
            // Each key has its own try block, so a missing key only resets that one option instead
            // of skipping the rest.
            try {
              title = json.getString("title");
            } catch (JsonException e) {
              e.printStackTrace();
            }
            String message = "";
            try {
              message = json.getString("message");
            } catch (JsonException e) {
              e.printStackTrace();
            }
            String titleNagative = "";
            try {
              titleNagative = json.getString("titleNagative");
            } catch (JsonException e) {
              e.printStackTrace();
            }
            String titlePositive = "";
            try {
              titlePositive = json.getString("titlePositive");
            } catch (JsonException e) {
              e.printStackTrace();
            }
            // Defaults to true, so a dialog whose JSON omits "cancelable" can be closed without
            // pressing a button. That way of closing calls no Lua callback.
            boolean cancelable = true;
            try {
              cancelable = json.getBoolean("cancelable");
            } catch (JsonException e) {
              e.printStackTrace();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(cancelable);
            // A button is added only when its text is non-empty. For example,
            // {"titlePositive":"OK"} gives a single button that reports positive true.
            if (!TextUtils.isEmpty(titleNagative)) {
              builder.setNegativeButton(
                  titleNagative,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Each click builds a fresh payload: {"positive":false} here and
                      // {"positive":true} for the positive button, both sent to the same callback
                      // ID.
                      Map<String, Object> map = new HashMap<>();
                      map.put("positive", false);
                      JsonObject json = new JsonObject(map);
                      LuaBridge.callFunction(callback, json.toString());
                    }
                  });
            }
            if (!TextUtils.isEmpty(titlePositive)) {
              builder.setPositiveButton(
                  titlePositive,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      Map<String, Object> map = new HashMap<>();
                      map.put("positive", true);
                      JsonObject json = new JsonObject(map);
                      LuaBridge.callFunction(callback, json.toString());
                    }
                  });
            }
            builder.show();
          }
        });
  }

  public static void init(Activity a) {
    activity = a;
  }

  /** 显示 Toast; duration 0 短, 1 长 */
  public static void toast(final String message, final int duration) {
    activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // Only duration 1 selects LENGTH_LONG; 0 or any other value, such as 2, gives
            // LENGTH_SHORT.
            Toast.makeText(activity, message, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)
                .show();
          }
        });
  }
}
