/*
 * Opens the game forum for the player, in an external browser where possible. openBbsWithLogin
 * shows a loading dialog, fetches user info to get an rd value and passes it to openForum.
 * openForum takes the forum address from local config or from ForumTask, wraps it in a
 * browser-login URL and hands it to openUrlOrToast. openUrlOrToast tries openInBrowser with a
 * preferred package list and then dismisses the shared LoadingDialogManager dialog, whose listener
 * runs the caller's onDone. Unusable responses fall back to a fixed portal URL built from the app
 * key, while startWapBbs opens the in-SDK container activity instead.
 */
package com.qihoo.gamecenter.sdk.support.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.net.SdkConfig;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.task.ResultCallback;
import com.qihoo.gamecenter.sdk.common.task.UserInfoTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.bbs.task.ForumTask;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.support.config.SysMsgConfig;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginHelper;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonException;
import app.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BBSHelper
{

    /**
     * 启动社区
     */
    public static void openBbs(final Context context, final String rd, final Runnable onDone) {
        openForum(context, rd, onDone);
    }

    /**
     * Thin alias of openUrlOrToast, used by the forum lookup and by the login fallbacks.
     */
    public static void openBbsUrl(final Context context, final String url, final String tip) {
        openUrlOrToast(context, url, tip);
    }

    public static void openUrlOrToast(Context context, String url, String tip) {
        // The package names are tried in the order given, and the first one that can handle the
        // URL wins. On success the dialog closes at once; because dismiss(true) fires the listener
        // set in openBbsWithLogin, the caller's onDone runs at that moment.
        if (openInBrowser(context, url, "com.qihoo.browser", "com.UCMobile", "com.android.chrome", "com.android.browser")) {
            LoadingDialogManager.INSTANCE.dismiss(true);
        } else {
            // Reached when openInBrowser returns false: no browser, a URL that isn't http or
            // https, or a null context. In the no-browser case openInBrowser has already shown its
            // own toast, so two messages can appear.
            ToastUtil.showBottomToast(context, tip);
            // The handler is bound to the main looper, so the delayed dismissal runs on the UI
            // thread whichever thread calls this method.
            Handler handler = new Handler(context.getMainLooper());
            // 提示后延迟2秒再关闭
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogManager.INSTANCE.dismiss(true);
                }
            }, 2000);
        }
    }

    /**
     * 启动wap
     */
    public static void startWapBbs(Context context, Intent functionIntent,String targetUrl,String from) {
        // Overload without a callback, so no callback id is put on the launched intent.
        startWapBbs(context, functionIntent,targetUrl,from, null);
    }

    public static void openForum(Context context, final String rd, final Runnable onDone) {
        String forumUrl = SysMsgConfig.getForumUrl(context);
        // A non-empty configured forum URL skips the network lookup entirely; ForumTask is queried
        // only when the config value is empty.
        if (!TextUtils.isEmpty(forumUrl)) {
            openUrlOrToast(context, buildBrowserLoginUrl(context, SysMsgConfig.getForumUrl(context), rd), "暂不可用，请稍后再试~");
            return;
        }
        // ForumTask gets a null call-config intent, because its request needs only the app key,
        // which it reads from the context.
        ForumTask forumTask = new ForumTask(context, null);
        forumTask.startRequest(new ResultCallback() {
            @Override
            public void onResult(String result, Context context) {
                SdkLog.debug("BBSHelper", "Quit to BBS, QueryForumTask=>", result);
                JsonObject root = JsonUtils.parse(result);
                if (root != null) {
                    // The content field holds JSON as a string, so it is parsed a second time. A
                    // missing content object or an empty forum_url falls through to the fallback
                    // below.
                    JsonObject content = JsonUtils.parse(root.optString("content"));
                    if (content != null && !TextUtils.isEmpty(content.optString("forum_url"))) {
                        String url = content.optString("forum_url");
                        openBbsUrl(context, buildBrowserLoginUrl(context, url, rd), "暂不可用，请稍后再试~");
                        return;
                    }
                }

                // fail over
                String url = String.format("https://portal.example/internal/mobile_go?type=forum&app_key=%1$s", DeviceUtil.getAppKey(context));
                // Fallback used when the reply can't be parsed or has no forum_url: the portal
                // redirect keyed by app key, opened without the login wrapper, so rd is not sent.
                openBbsUrl(context, url, "暂不可用，请稍后再试~");
            }
        });
    }

    public static void startWapBbs(Context context, Intent functionIntent,String targetUrl,String from, IDispatcherCallback callback) {
        Bundle extras = new Bundle();
        extras.putInt("function_code", 2049);
        // page_url and page_from are added only when non-empty, so the container activity sees
        // them as absent rather than blank.
        if (!TextUtils.isEmpty(targetUrl)) {
            extras.putString("page_url", targetUrl);
        }

        if (!TextUtils.isEmpty(from)) {
            extras.putString("page_from", from);
        }
        // Cloning leaves the caller's functionIntent untouched; otherwise the extras, class name
        // and flags set below would be written onto it.
        Intent intent = (Intent) functionIntent.clone();
        intent.putExtras(extras);
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        // NEW_TASK lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_in_sdk_call", true);
        if (callback != null) {
            // An interface instance can't be placed in intent extras, so the callback stays in
            // CallbackRegistry and only its id goes into the intent. must_execute_callback is set
            // only when a callback exists.
            long _callbackId = CallbackRegistry.register(callback);
            intent.putExtra("callback_id", _callbackId);
            intent.putExtra("must_execute_callback", true);
        }
        context.startActivity(intent);
        // screen_orientation comes from functionIntent's own extras; true is logged when that
        // extra is absent.
        SdkLog.debug("BBSHelper","startWapBBS IS_LANDSCAPE=",intent.getBooleanExtra("screen_orientation",true));
    }

    public static void openBbsWithLogin(final Context context, final Runnable onDone) {
        // The listener ignores the canceled flag and runs onDone in both cases: when the user
        // cancels, and when openUrlOrToast dismisses the dialog after the browser hand-off or
        // after the 2-second toast delay.
        LoadingDialogManager.INSTANCE.show(context, "正在打开论坛...", true).setOnDismissListener(new LoadingDialogManager.OnDismissListener() {
            @Override
            public void onDismiss(boolean canceled) {
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
        UserInfoTask userInfoTask = new UserInfoTask(context);
        userInfoTask.startRequest(new ResultCallback() {
            @Override
            public void onResult(String result, Context context) {
                SdkLog.debug("BBSHelper", "Quit to BBS, GetUserInfo=>", result);
                try {
                    JsonObject root = new JsonObject(result);
                    // Both the outer error_code and the inner errno must be 0, and each defaults
                    // to -1 when missing. content and data are JSON strings parsed in turn; for
                    // example {error_code:0, content:"{errno:0,data:...}"} reaches openBbs.
                    if (root.optInt("error_code", -1) == 0) {
                        JsonObject content = new JsonObject(root.optString("content"));
                        if (content.optInt("errno", -1) == 0) {
                            JsonObject data = new JsonObject(content.optString("data"));
                            String rd = data.optString("rd");
                            openBbs(context, rd, onDone);
                            return;
                        }
                    }
                } catch (JsonException ex) {
                    // Parse errors are only logged, and execution falls through to the same
                    // fallback as a nonzero code.
                    SdkLog.warn("BBSHelper", ex.toString());
                }

                // fail over
                openBbsUrl(context, String.format("https://portal.example/internal/mobile_go?type=forum&app_key=%1$s", DeviceUtil.getAppKey(context)), "暂不可用，请稍后再试~");
            }
        });
    }


    /**
     * 启动浏览器
     * @param specific 优先级从高到低
     */
    public static boolean openInBrowser(Context context, String url, String... specific)
    {
        SdkLog.debug("BBSHelper", "[openUrl] url=" , url);
        // Game-union URLs go to the plugin first and are counted with a stat event; true is
        // returned without opening any browser.
        if (GameUnionPluginHelper.handleGameUnionUrl(context, url)) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("url", url);
            param.put("from", "quit_view");
            StatReporter.report(context, "360sdk_support_gameunion_plugin_call", param);
            return true;
        }

        // Only http and https URLs are sent to a browser; anything else returns false with a debug
        // log and no toast.
        if (context != null
                && !TextUtils.isEmpty(url)
                && (url.startsWith("http://") || url.startsWith("https://")))
        {

            String newUrlString = new String(url);
            if (newUrlString.indexOf("?") == -1)
            {
                newUrlString += "?bbsfrom=tuichu";
            }
            else if ((newUrlString.indexOf("?")) == (newUrlString.length() - 1))
            {
                newUrlString += "bbsfrom=tuichu";
            }
            else
            {
                newUrlString += "&bbsfrom=tuichu";
            }

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(newUrlString));
            // Collects the package of each activity that can view the URL, in the order the
            // package manager returns them.
            List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
            List<String> candidates = new ArrayList<String>();
            if (infos != null && !infos.isEmpty())
            {
                for (ResolveInfo info : infos)
                {
                    candidates.add(info.activityInfo.packageName);
                }
            }
            else
            {
                String tip = "找不到浏览器，无法打开论坛~~";
                ToastUtil.showBottomToast(context, tip);
                // Returning false lets openUrlOrToast show its own tip and dismiss the dialog
                // after the delay.
                return false;
            }

            // specific is scanned in priority order, and the first entry found among the
            // candidates is forced with setPackage, so no chooser appears.
            if (specific != null)
            {
                for (String p : specific)
                {
                    if (candidates.contains(p))
                    {
                        intent.setPackage(p); // 设定强制选择浏览器
                        context.startActivity(intent);
                        return true;
                    }
                }
            }

            // With no preferred match, the first resolver is used. candidates is non-empty here
            // because the empty case has already returned.
            intent.setPackage(candidates.get(0)); // 默认选第一个
            context.startActivity(intent);
            return true;
        }
        SdkLog.debug("BBSHelper", "OpenURL=>", url);
        return false;
    }

    public static String buildBrowserLoginUrl(Context context, String url, String rd)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("destUrl", url);
        map.put("rd", rd);
        map.put("method", "CommonAccount.loginToBrowser");
        // Builds the URL for the CommonAccount.loginToBrowser method through SdkConfig.buildUrl
        // with the device token, carrying the real destination in destUrl and the user's rd value.
        return SdkConfig.buildUrl(map, DeviceUtil.getToken(context), null, true);
    }
}
