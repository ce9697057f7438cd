/*
 * Fetches the on-exit popup configuration on a background thread and reports it to a
 * BaseHttpTask.Callback on the UI thread. fetchQuitInfo picks a staging or production host from
 * DebugFlags. It builds the query from the app id, a nonce and the access token under a freshly
 * made key, fetches with SecureHttpClient and decodes the reply with that same key. It parses the
 * reply into a QuitInfoResult with one QuitInfoItem per valid onexitList entry. deliverResult
 * passes errno, errmsg and the result to the callback, or -1 and null when fetching or parsing
 * produced nothing.
 */
package com.qihoo.gamecenter.sdk.support.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SdkConfig;
import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.http.SecureHttpClient;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonArray;
import app.json.JsonException;
import app.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class QuitInfoTask extends AsyncTask<String, Void, QuitInfoTask.QuitInfoResult> {
    private Context context;
    /**
     * Called once per execution, from onPostExecute on the UI thread; it must be non-null.
     */
    private BaseHttpTask.Callback callback;

    public QuitInfoTask(Context context, BaseHttpTask.Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public QuitInfoResult doInBackground(String... params) {
        return fetchQuitInfo(params);
    }

    @Override
    public void onPostExecute(QuitInfoResult result) {
        deliverResult(result);
    }

    public QuitInfoResult fetchQuitInfo(String... params) {
        SdkLog.debug("GCGetQuitInfoTask", "doget entry!");
        String host;
        String url;
        // The test environment switches to the staging host; both hosts get the same
        // /popup/onexit? path.
        if (DebugFlags.isTestEnv()) {
            host = "http://staging.service.example/9";
        } else {
            host = "http://service.example/9";
        }
        url = host + "/popup/onexit?";
        String appid = SdkConfig.getAppId(context);
        // A new nonce is made for each request.
        String nonce = LoginModuleUtils.generateTenDigitId();
        List<LoginModuleUtils.NameValuePair> my_params = new ArrayList<LoginModuleUtils.NameValuePair>();
        my_params.add(new LoginModuleUtils.NameValuePair("appid", appid));
        my_params.add(new LoginModuleUtils.NameValuePair("nonce", nonce));
        String access_token = LoginInfo.getAccessToken();
        List<LoginModuleUtils.NameValuePair> dynamic_params = new ArrayList<LoginModuleUtils.NameValuePair>();
        dynamic_params.add(new LoginModuleUtils.NameValuePair("access_token", access_token));
        // One key per call is used both to build the request and to decode the response, so it is
        // created once and reused for both.
        String DesKey = LoginModuleUtils.generateShortId();
        url = LoginModuleUtils.buildQueryString(url, my_params, dynamic_params, dynamic_params, DesKey);
        SdkLog.debug("GCGetQuitInfoTask", "appid=", appid);
        SdkLog.debug("GCGetQuitInfoTask", "nonce=", nonce);
        SdkLog.debug("GCGetQuitInfoTask", "url=", url);
        String s_result = SecureHttpClient.doGet(context, url, DesKey);
        SdkLog.debug("GCGetQuitInfoTask", "result="+s_result);
        // A null response falls through to return null, which deliverResult reports as -1.
        if (s_result != null) {
            s_result = LoginModuleUtils.decodeResponse(s_result, DesKey);
            SdkLog.debug("GCGetQuitInfoTask", "result=", s_result);
            try {
            	// Empty decoded text also gives null rather than an empty result.
            	if (TextUtils.isEmpty(s_result))
                    return null;
            	QuitInfoResult quitInfoResult = new QuitInfoResult();
            	
            	quitInfoResult.items = new ArrayList<QuitInfoItem>();
            	JsonObject tmp = new JsonObject(s_result);
            	// optInt defaults to 0, so a reply without errno reads as errno 0.
            	quitInfoResult.errno = tmp.optInt("errno");
            	quitInfoResult.errmsg = tmp.optString("errmsg");
            	quitInfoResult.time = tmp.optLong("time");
            	JsonObject dataJson = tmp.optJSONObject("data");
            	// Without a data object the whole reply is discarded, even though errno and errmsg
            	// were already read.
            	if (dataJson == null) {
            		return null;
            	}
            	quitInfoResult.kefu = dataJson.optString("kefu");
            	JsonArray quitInfoArray = dataJson.optJSONArray("onexitList");
                // A missing list gives size 0, so the result has no items and hasPopup stays
                // false.
                int size = quitInfoArray == null ? 0 : quitInfoArray.length();
                int i = 0;
                for(;i < size; i++) {
                	JsonObject quitInfo = quitInfoArray.optJsonObject(i);
                    // Entries that are not objects are logged and skipped, so item positions need
                    // not match list positions.
                    if (quitInfo == null) {
                        SdkLog.debug("GCGetQuitInfoTask", new StringBuilder().append(i).append(" json object is null.").toString());
                    } else {
                    	QuitInfoItem quitInfoItem = new QuitInfoItem();
                    	quitInfoItem.type = quitInfo.optString("type");
                    	quitInfoItem.id = quitInfo.optString("");
                        // Entries missing a type or an id are logged and left out of items.
                        if (TextUtils.isEmpty(quitInfoItem.type) || TextUtils.isEmpty(quitInfoItem.id)) {
                        	Object[] objectArray = new Object[1];
                        	objectArray[0] = new StringBuilder().append("TYPE or   is invalied in [GCGetQuitInfoTask],  [quitInfo.type] = ").append(quitInfoItem.type).append("  [quitInfo.id]=").append(quitInfoItem.id).toString();
                        	SdkLog.debug("GCGetQuitInfoTask", objectArray);
                        }
                        else{
	                    	quitInfoItem.url = quitInfo.optString("url");
	                    	quitInfoItem.desc = quitInfo.optString("");
	                    	quitInfoItem.weight = quitInfo.optInt("weight");
	                    	quitInfoItem.btnText = quitInfo.optString("btn_txt");
	                    	quitInfoItem.btnUrl = quitInfo.optString("btn_url");
	                        // hasPopup turns true once any kept item has a positive weight; zero
	                        // or negative weights never set it.
	                        if (quitInfoItem.weight > 0) {
	                        	quitInfoResult.hasPopup = true;
	                        }
	                        JsonArray noticeList = quitInfo.optJSONArray("notice");
	                        int noticeListlength = noticeList == null ? 0 : noticeList.length();
	                        // notices is always sized to the notice list but filled only for the
	                        // "notice" type; an item of another type with 2 notices keeps [null,
	                        // null].
	                        quitInfoItem.notices = new String[noticeListlength];
                            if (quitInfoItem.type.equals("notice")) {
                            	for (int j = 0; j < noticeListlength; j++) {
                            		Object[] objectArray = new Object[1];
                            		objectArray[0] = new StringBuilder().append("noticeList.getString(j)=").append(noticeList.getString(j)).toString();
                            		SdkLog.debug("GCGetQuitInfoTask", objectArray);
                            		// A JsonException here or from the JsonObject constructor is
                            		// caught below, and the whole reply then yields null.
                            		quitInfoItem.notices[j] = noticeList.getString(j);
                            	}
                            }
                            // This type check ignores case, while the "notice" check above is
                            // exact.
                            if ("wukong".equalsIgnoreCase(quitInfoItem.type)) {
                            	quitInfoItem.roomId = quitInfo.optString("room_id");
                            }
                            quitInfoResult.items.add(quitInfoItem);
                        }
                    }
                }
                return quitInfoResult;
            }
            catch (JsonException ex) {
            	SdkLog.error("GCGetQuitInfoTask", ex.toString());
            }
        }
        return null;
    }

    public void deliverResult(QuitInfoResult result) {
        SdkLog.debug("GCGetQuitInfoTask", new StringBuilder().append("onPostExecute_result=").append(result).toString());
        // A null result reaches the callback as errno -1, an empty message and no data.
        if (result != null) {
            callback.onResult(result.errno, result.errmsg, result);
        } else {
            callback.onResult(-1, "", null);
        }
    }

    /**
     * Filled only by fetchQuitInfo; getters expose items, errno and kefu.
     */
    public class QuitInfoResult {
        private List<QuitInfoItem> items;
        private boolean hasPopup;
        private int errno;
        private String errmsg;
        private long time;
        private String kefu;

        public List<QuitInfoItem> getItems() {
            return items;
        }

        public int getErrno() {
            return errno;
        }
        
        public String getKefu() {
        	return this.kefu;
        }
    }

    /**
     * Items sort by ascending weight through compareTo.
     */
    public class QuitInfoItem implements Comparable<Object> {
        private String id;
        private String type;
        private String url;
        private int weight;
        private String desc;
        private String btnText;
        private String btnUrl;
        private String roomId;
        private String[] notices;

        
        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public int getWeight() {
            return weight;
        }

        public String getText() {
            return desc;
        }

        public String getBtnText() {
            return btnText;
        }

        public String getBtnUrl() {
            return btnUrl;
        }

        public String getRoomId() {
            return roomId;
        }

        public String[] getNotices() {
            return notices;
        }

        @Override
        public int compareTo(Object o) {
            // E.g. weights 3 and 5 give -2, placing 3 first; the argument is cast, so anything
            // other than a QuitInfoItem throws ClassCastException.
            return weight - ((QuitInfoItem) o).getWeight();
        }
    }
}
