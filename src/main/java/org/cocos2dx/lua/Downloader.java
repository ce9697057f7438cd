/*
 * Lets the Lua side run an update download through Updater. Lua first registers callback IDs with
 * onStart, onProgress, onFinished and onError, then calls download. download stores the URL in
 * urlCache and, on the UI thread, builds an Updater whose listener turns each event into a JSON
 * string passed to the matching Lua function. After a finish or an error, the progress callback is
 * released on the GL thread. install later reuses urlCache, so it depends on an earlier download
 * call.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.kys.fish.qihoo.R;

import game.support.common.lua.LuaBridge;
import game.support.common.update.Updater;

import app.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Downloader {
    /**
     * Set by init; every other method dereferences it.
     */
    public static Cocos2dxActivity mCocos2dxActivity;

    /**
     * Each ID stays -1 until registered, and registering again replaces the previous ID.
     */
    public static int downloadStartCallbackLuaFunctionID = -1;
    public static int downloadProgressCallbackLuaFunctionID = -1;
    public static int downloadEndCallbackLuaFunctionID = -1;
    public static int downloadErrorCallbackLuaFunctionID = -1;

    /**
     * URL of the most recent download call; install reads it, so calling install before any
     * download passes "".
     */
    public static String urlCache = "";
    public static final String TAG = "[Downloader]";

    public static void init(Cocos2dxActivity cocos2dxActivity) {
        mCocos2dxActivity = cocos2dxActivity;
    }

    public static void delete() {
        mCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Updater().clearCache();
            }
        });
    }

    public static void install() {
        mCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Updater updater = new Updater(mCocos2dxActivity, urlCache, false);
                updater.install();
            }
        });
    }

    public static void onStart(int luaFunctionID) {
        downloadStartCallbackLuaFunctionID = luaFunctionID;
    }

    public static void onProgress(int luaFunctionID) {
        downloadProgressCallbackLuaFunctionID = luaFunctionID;
    }

    public static void onFinished(int luaFunctionID) {
        downloadEndCallbackLuaFunctionID = luaFunctionID;
    }

    public static void onError(int luaFunctionID) {
        downloadErrorCallbackLuaFunctionID = luaFunctionID;
    }

    public static void download(final String url, final boolean showDialog) {
        mCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, url);
                Log.i(TAG, "" + showDialog);
                // The assignment stores the URL in urlCache before the download starts, which is
                // what install later relies on.
                _startDownload(urlCache = url, showDialog);
            }
        });
    }


    /**
     * Runs on the calling thread; download always calls it from the UI thread.
     */
    public static void _startDownload(String url, boolean showDialog) {
        Updater updater = new Updater(mCocos2dxActivity, url, showDialog);
        updater.setListener(new Updater.Listener() {
            public String getName() {
                return mCocos2dxActivity.getString(R.string.app_name);
            }

            @Override
            public String getTitle() {
                return mCocos2dxActivity.getString(R.string.update_title);
            }

            @Override
            public String getUpdateText() {
                return mCocos2dxActivity.getString(R.string.update_wait);
            }

            @Override
            public void onError(String msg) {
                Map<String, Object> map = new HashMap<>();
                map.put("errorMsg", msg);
                // Error payload has the form {"errorMsg": msg}.
                LuaBridge.callLua(downloadErrorCallbackLuaFunctionID, new JsonObject(map).toString());
                // The progress callback is kept across calls, so it is released once the download ends
                mCocos2dxActivity.runOnGLThread(() -> Cocos2dxLuaJavaBridge.releaseLuaFunction(downloadProgressCallbackLuaFunctionID));
            }

            @Override
            public void onFinished() {
                LuaBridge.callLua(downloadEndCallbackLuaFunctionID, new JsonObject().toString());
                mCocos2dxActivity.runOnGLThread(() -> Cocos2dxLuaJavaBridge.releaseLuaFunction(downloadProgressCallbackLuaFunctionID));
            }

            @Override
            public void onProgress(int progress) {
                Map<String, Object> map = new HashMap<>();
                map.put("value", progress);
                // Progress payload has the form {"value": progress}. This is the only event sent
                // through callLuaFunction with the extra true argument; the others use callLua.
                LuaBridge.callLuaFunction(downloadProgressCallbackLuaFunctionID, new JsonObject(map).toString(), true);
            }

            @Override
            public void onStart() {
                LuaBridge.callLua(downloadStartCallbackLuaFunctionID, new JsonObject().toString());
            }
        });
        updater.start();
    }
}
