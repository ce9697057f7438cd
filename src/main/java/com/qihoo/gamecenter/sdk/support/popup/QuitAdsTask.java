/*
 * Describes the HTTP request for the exit-advert popup and parses its JSON reply into a
 * QuitAdsResult. getUrl builds a path-style URL from the package name, app key, device id, an
 * extra path and the screen orientation. parseResult hands off to parseAdsResponse, which reads
 * errno and errmsg and, on success, the window type and its content. A news window fills a
 * picture, a title and a NewsItem array from the news list.
 */
package com.qihoo.gamecenter.sdk.support.popup;

import android.content.Context;
import android.graphics.Color;

import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.support.utils.SdkLog;

import app.json.JsonArray;
import app.json.JsonObject;

import java.util.Map;

public class QuitAdsTask extends BaseHttpTask {



    /**
     * windowType stays "default" unless the data supplies one; the other fields stay null when the
     * reply omits them.
     */
    public class QuitAdsResult {
        private int errno;
        private String errmsg;
        private String windowType = "default";
        private String picUrl;
        private String title;
        private String directPic;
        private NewsItem[] news;

        /**
         * Success means errno 0; parseAdsResponse reads a missing errno as -1, so that counts as
         * failure.
         */
        public boolean isSuccess() {
        	return this.errno == 0;
        }
    }

    public class NewsItem {
        private String title;
        private int color;
        private String url;
    }

    @Override
    public String getHost() {
    	return null;
    }

    @Override
    public Map<String, String> getParams(Context context, String... params) {
    	return null;
    }

    // params: extra path, landscape flag
    @Override
    public String getUrl(Context context, String... params) {
        // Needs at least two params. params[0] is appended verbatim after the imei segment, and
        // Boolean.valueOf returns true only for "true" in any case, so every other value gives
        // portrait.
        String extraPath = params[0];
        
        String screenOrientation = "";
        Boolean landscape = Boolean.valueOf(params[1]);
        if(landscape){
        	screenOrientation = "landscape";
        }else{
        	screenOrientation = "portrait";
        }
      // E.g. extra path "/x" with "true" yields .../imei/<imei>/x/screen_orientations/landscape.
      return "http://ads.example/msdk/getexit" + "/package_name/" + context.getPackageName() + "/app_key/"+ DeviceUtil.getAppKey(context) + "/imei/" + DeviceUtil.getImei(context) + extraPath +"/screen_orientations/"+screenOrientation;
    }

    @Override
    public Object parseResult(JsonObject result) {
        return parseAdsResponse(result);
    }

    public QuitAdsResult parseAdsResponse(JsonObject result) {
        // A null response gives null; any other response gives a result, even when errno is
        // non-zero or data is absent.
        if (result != null) {
        	QuitAdsResult adsResult = new QuitAdsResult();
        	adsResult.errno= result.optInt("errno", -1);
        	adsResult.errmsg = result.optString("errmsg", "");
            if (adsResult.isSuccess()) {
                JsonObject jo = result.optJSONObject("data");
                if (jo != null) {
                	adsResult.windowType = jo.optString("window_type", "default");
                    JsonObject windowContent = jo.optJSONObject("window_content");
                    if (windowContent != null) {
                        if (adsResult.windowType.equals("news")) {
                        	adsResult.picUrl = windowContent.optString("window_pic", "");
                        	adsResult.title = windowContent.optString("", "");
                            JsonArray newsArray = windowContent.optJSONArray("news");
                            if (newsArray != null) {
                            	// The array is sized up front. If an entry throws, for instance a
                            	// color string that Color.parseColor rejects, the loop stops:
                            	// earlier slots stay filled and later ones stay null.
                            	adsResult.news = new NewsItem[newsArray.length()];
                                int i = 0;
                                try {
                                    while (i < newsArray.length()) {
                                    	adsResult.news[i] = new NewsItem();
                                        JsonObject news = newsArray.getJsonObject(i);
                                        adsResult.news[i].title = news.optString("title");
                                        adsResult.news[i].color = Color.parseColor(news.optString("color"));
                                        adsResult.news[i].url = news.optString("url");
                                        i++;
                                    }
                                } catch (Exception e) {
                                    SdkLog.error("GCGetQuitAdsTask",e.toString());
                                }
                            }
                        } else if (adsResult.windowType.equals("")) {
                        	adsResult.picUrl = windowContent.optString("window_pic", "");
                        	adsResult.title = windowContent.optString("", "");
                        	adsResult.directPic = windowContent.optString("pic_direct", "");
                        }
                    }
                }
            }
            return adsResult;
        }
        return null;
    }

    /**
     * Protected, so only this package or subclasses can create instances.
     */
    protected QuitAdsTask(){
        super(null, null, false);
    }
}
