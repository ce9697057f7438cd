/*
 * Fetches the remote host configuration and turns the reply into a ConfigResult. The base task
 * builds the request to the fixed URL from buildParams and buildBody, then passes the reply JSON
 * to parse, which calls parseConfig. parseConfig normalizes each domain's IP lists into the
 * payload string that DomainHostManager later encrypts and stores. As a side effect it writes
 * channel and no-password-pay settings into shared preferences through the application context
 * kept at construction.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;

import app.json.JsonArray;
import app.json.JsonObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 获取配置的任务
 */

public class DomainHostConfigTask extends BaseHttpTask{

    public Context appContext;
    public DomainHostConfigTask(Context context, Callback callback) {
        super(context, callback, true);

        appContext = context.getApplicationContext();
    }

    @Override
    public String getUrl() {
        return "https://pay.mobile-games.example/mobile/misc_config.json";
    }

    @Override
    public String buildBody(Context context, String... args) {
        return null;
    }

    @Override
    public Map buildParams(Context context, String... args) {
        // TreeMap keeps the request parameters sorted by key.
        Map map = new TreeMap();
        map.put("app_key", DeviceUtil.getAppKey(context));
        //添加通用参数
        DeviceUtil.addAllParams(map, DeviceUtil.getExtraParams(context));
        return map;
    }

    public ConfigResult parseConfig(JsonObject config) {
        CommonLog.logDebug("DomainHostConfigUpdateTask", "server res: ", config);

        ConfigResult result = new ConfigResult();

        try {
            if (config != null) {
                // A missing error_code counts as -1, so the result stays unsuccessful and nothing
                // is stored.
                int errno = config.optInt("error_code", -1);
                result.setErrorCode(errno);

                if (errno == 0)
                {
                    // getJSONObject throws when dns is absent; the outer catch then sets the code
                    // to -1 and the payload stays null.
                    JsonObject dns = config.getJSONObject("dns");

                    JsonObject tr = new JsonObject();
                    Iterator it = dns.keys();
                    // Each domain is rebuilt with exactly the keys 1 to 4, and a missing list
                    // becomes the string "[]". For example {"a.example":{"1":["x"]}} becomes
                    // {"a.example":{"1":["x"],"2":"[]","3":"[]","4":"[]"}}. Empty domain names are
                    // skipped.
                    while (it.hasNext()) {
                        String k = (String)it.next();

                        if (TextUtils.isEmpty(k))
                            continue;

                        JsonObject src_sp_list = dns.getJSONObject(k);

                        JsonObject tr_sp_list = new JsonObject();

                        JsonArray jarr = src_sp_list.optJSONArray("1");
                        JsonArray c_jarr = src_sp_list.optJSONArray("2");
                        JsonArray d_jarr = src_sp_list.optJSONArray("3");
                        JsonArray o_jarr = src_sp_list.optJSONArray("4");
                        tr_sp_list.put("1", (jarr == null) ? "[]" : jarr);
                        tr_sp_list.put("2", (c_jarr == null) ? "[]" : c_jarr);
                        tr_sp_list.put("3", (d_jarr == null) ? "[]" : d_jarr);
                        tr_sp_list.put("4", (o_jarr == null) ? "[]" : o_jarr);

                        tr.put(k, tr_sp_list);
                    }

                    // The payload is set before the preference writes below, so a failure there
                    // leaves a payload but still turns the code into -1.
                    result.setPayload(tr.toString());

                    //get channel config
                    JsonArray channelJsonArray = config.optJSONArray("channel");
                    // Only a non-empty channel list overwrites the stored one; an absent or empty
                    // list keeps the earlier value.
                    if(channelJsonArray != null && channelJsonArray.length() > 0){
                        SharedPrefsUtil.putStringInFile(appContext, "channels", channelJsonArray.toString(), "coolcloud_config");
                    }

                    //no-password pay config
                    JsonArray  noPwdJo = config.optJSONArray("no_pwd_pay");
                    // An absent no_pwd_pay list resets the stored value to "[]", and so does a
                    // failure while writing the real one.
                    if (null != noPwdJo){
                        try {
                            SharedPrefsUtil.putStringInFile(appContext, "no_pwd_pay_array", noPwdJo.toString(), "Pay_config");
                        }catch (Exception e){
                            e.printStackTrace();
                            SharedPrefsUtil.putStringInFile(appContext, "no_pwd_pay_array", "[]", "Pay_config");
                        }
                    }else {
                        SharedPrefsUtil.putStringInFile(appContext, "no_pwd_pay_array", "[]", "Pay_config");
                    }


                }
            }
        } catch (Throwable t) {
            CommonLog.logError("DomainHostConfigUpdateTask", t);
            result.setErrorCode(-1);
        }

        return result;
    }

    @Override
    public Object parse(JsonObject ret) {
        return parseConfig(ret);
    }
}
