/*
 * Fetches push server addresses over HTTP with Volley, caches them in one IpGroup per network key,
 * and hands out one cached address per call. loadConfig is the entry point. It first tries
 * selectServer on the current network's group, and sends a request built by buildUrl only when
 * that yields nothing or the use count has reached a multiple of the max use count. parseResponse
 * reads the reply into the shared serverMap, as plain-text lines or as JSON depending on whether
 * the open API is in use, and the listener then gets the outcome with an error code. One instance
 * is shared through getInstance, and the server URL is fixed when that instance is constructed.
 */
package com.qihoo.pushsdk.iplist;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.NetUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.qdas.QDasManager;

import app.json.JsonArray;
import app.json.JsonException;
import app.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IpListManager
{	
	public static final String EMPTY= "";
	/**
	 * Process-wide singleton; it keeps the context passed on the first getInstance call.
	 */
	public static IpListManager instance;
	public RequestQueue requestQueue;
    public Context context;
	public StringRequest request;
	/**
	 * Static and set in the constructor from the open-API and test-server flags; every request
	 * built afterwards targets it.
	 */
	public static String serverUrl= EMPTY;
	
	public PushSettings settings;
	/**
	 * Maps a key from getNetworkKey to its IpGroup. The synchronized selectServer and
	 * parseResponse read and write it.
	 */
	public Map serverMap= new HashMap();
	
	/**
	 * Double-checked creation: after the first call, later calls return the existing instance and
	 * ignore their context argument.
	 */
	public static IpListManager getInstance(Context context)
	{
		if(instance == null)
		{
			synchronized(IpListManager.class)
			{
				if(instance == null)
				{
                    instance = new IpListManager(context);
				}
			}
		}
		return instance;
	}

	public IpListManager(Context context)
	{
        try
        {
            this.context= context;
            if(requestQueue == null)
            {
                requestQueue= Volley.newRequestQueue(this.context, new HurlStack(HttpClient::redirect));
                requestQueue.start();
            }
            settings= PushSettings.getInstance();
            if(SharePreferenceUtils.getInstance(context).getSupportOpenApi()){
                if(PushClientConfig.isIsTestServer())
                {
                    serverUrl= "http://203.0.113.10/list/get";
                }
                else
                {
                    serverUrl= "https://push-api.example/list/get";
                }
            }else{
                if(PushClientConfig.isIsTestServer())
                {
                    serverUrl= "http://203.0.113.20/v1/list/ip";
                }
                else
                {
                    serverUrl= EMPTY;
                }
            }
        }
        catch(Throwable throwable)
        {
            // Setup errors are reported, not thrown, so the instance can exist without a request
            // queue.
            QDasManager.onError(context, throwable, "");
        }
	}
	
	/**
	 * Returns null when the key has no group, or when the group has expired or has no addresses. A
	 * group used more than the max use count has its list cleared first, so it also returns null.
	 * Otherwise it returns the address at a randInt index between 0 and size minus 1. The group's
	 * count is read here but not changed.
	 */
	private synchronized ServerAddress selectServer(String key)
	{
		IpGroup group= (IpGroup)serverMap.get(key);
        if(group == null)
        {
            return null;
        }
        if(group.getCount() > settings.getMaxUseCount())
        {
            // 重新换个IP组
            group.addresses.clear();
        }
        if(group.checkExpired() || group.isEmpty())
        {
            return null;
        }
        // 返回一个地址
		int index= AndroidUtils.randInt(0, group.addresses.size() - 1);
		return (ServerAddress)(group.addresses.get(index));
	}
	
	private void requestIpList(String appId, String userId, String type, ResponseCallback callback)
	{
		// The app id is passed both as the appId and as the product, and the SDK version from
		// PushClientConfig is passed as the version.
		sendRequest(appId, PushClientConfig.getSDKVersion(), appId, userId, type, callback);
	}
	
	private void sendRequest(String appId,String app_version, String product, String userId, String source,
	        ResponseCallback callback)
	{
		String url= buildUrl(appId, app_version, product, userId, source);
		if(!TextUtils.isEmpty(url))
		{
			request= new StringRequest(url, new Response.Listener()
			{
                public void handleResponse(String response)
                {
                    // parsed separates a parse error from an exception thrown by
                    // callback.onResult(true), so the callback is never told both true and false
                    // for one reply.
                    boolean parsed= false;
                    try
                    {
                        parseResponse(response);
                        parsed= true;
                        callback.onResult(true);
                    }
                    catch(Throwable throwable)
                    {
                        QDasManager.onError(context, throwable, "");
                        // a reply that can't be read is answered as a failed request
                        if(!parsed)
                        {
                            callback.onResult(false);
                        }
                    }
                }

                @Override
                public void onResponse(Object object)
                {
                    handleResponse((String)object);
                }
            }, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
                    try
                    {
                        // A network or HTTP error is reported to the callback as a failure; an
                        // exception from the callback itself is only reported to QDasManager.
                        callback.onResult(false);
                    }
                    catch(Throwable throwable)
                    {
                        QDasManager.onError(context, throwable, "");
                    }
				}				
			});
			// Tagging by URL lets pending requests be found and cancelled by tag. Turning off
			// caching sends every load to the server instead of Volley's cache.
			request.setTag(url);
			request.setShouldCache(false);
			requestQueue.add(request);
		}
	}
	
	/**
	 * PushClientConfig.isSupportOpenApi chooses the query format: product first for the open API,
	 * appId first otherwise. Optional parameters are appended only when non-empty; for example,
	 * app "A", package "p", user "u" and version "v" give
	 * serverUrl?appId=A&source=p&user=u&version=v in the appId format.
	 */
	private String buildUrl(String app_id,String app_version, String packageName, String user, String type)
	{
		String url= "";
        if(PushClientConfig.isSupportOpenApi(context)){
            StringBuilder builder= new StringBuilder();
            builder.append(serverUrl);
            builder.append("?product=");
            builder.append(app_id);

            if(!TextUtils.isEmpty(packageName))
            {
                builder.append("&source=");
                builder.append(packageName);
            }
            if(!TextUtils.isEmpty(user))
            {
                builder.append("&user=");
                builder.append(user);
            }

            if(!TextUtils.isEmpty(app_version))
            {
                builder.append("&version=");
                builder.append(1);
            }
            if(!TextUtils.isEmpty(type))
            {
                builder.append("&retry=");
                builder.append(type);
            }
            url= builder.toString();
        }else{
            StringBuilder builder= new StringBuilder();
            builder.append(serverUrl);
            builder.append("?appId=");
            builder.append(app_id);
            if(!TextUtils.isEmpty(packageName))
            {
                builder.append("&source=");
                builder.append(packageName);
            }
            if(!TextUtils.isEmpty(user))
            {
                builder.append("&user=");
                builder.append(user);
            }
            // version
            if(!TextUtils.isEmpty(app_version))
            {
                builder.append("&version=");
                builder.append(app_version);
            }
            // type
            if(!TextUtils.isEmpty(type))
            {
                builder.append("&retry=");
                builder.append(type);
            }
            url= builder.toString();
        }

		return url;
	}
	
	/**
	 * Wi-Fi keys carry the SSID, for example "wifi:Office", so each Wi-Fi network keeps its own
	 * address group. Wi-Fi with no readable SSID shares the plain "wifi" key.
	 */
	public static String getNetworkKey(Context context)
	{
		String key= getNetworkCategory(context);
		if(key.equals("wifi"))
		{
			String ssid= NetUtils.getSSID(context);
			if(!TextUtils.isEmpty(ssid))key= key + ":" + ssid;
		}
		return key;
	}
	
	public static String getNetworkCategory(Context context)
	{
		boolean isWiFi = NetUtils.isWiFi(context);
		String netTypeName= NetUtils.getNetworkType(context);
		if(isWiFi)
		{
			return "wifi";
		}
		else if(!TextUtils.isEmpty(netTypeName) && netTypeName.toLowerCase(Locale.getDefault()).endsWith(EMPTY))
		{
			return EMPTY;
		}
		return "other";
	}	
	
	/**
	 * Error codes sent to the listener: 0 success, 1 no network, 2 request failed or reply
	 * unreadable, 3 reply parsed but no usable address under this key. A null listener makes the
	 * call a no-op.
	 */
	public synchronized void loadConfig(final ConfigLoadListener listener, final boolean isSystemRequest)
	{
        if (listener == null) {
            return;
        }
        if (!NetUtils.networkIsConnected(context)) {
            listener.onConfigLoad(null, null, false, 1, isSystemRequest);
            return;
        }
        final String key= getNetworkKey(context);
        IpGroup group= (IpGroup)serverMap.get(key);
        String type= "";

        // 如果当前IP组使用的次数没到最大，可以直接取片刻使用
        if((group == null) || !(group.getCount() > 0) || (group.getCount() % settings.getMaxUseCount() != 0))
        {
            ServerAddress server= selectServer(key);
            if(server != null)
            {
                // The cached path answers synchronously, while this object's lock is still held.
                listener.onConfigLoad(group, server, true, 0, isSystemRequest);
                return;
            }
        }

        // The network path answers later from Volley's response callback, using the key captured
        // before the request was sent.
        requestIpList(settings.getAppId(), settings.getUserId(), type, new ResponseCallback()
        {
            @Override
            public void onResult(boolean success)
            {
                if(success)
                {
                    ServerAddress server = selectServer(key);
                    if(server != null)
                    {
                        // Read again from serverMap because parseResponse may have stored a new
                        // group under this key.
                        IpGroup group= (IpGroup)serverMap.get(key);
                        listener.onConfigLoad(group, server, true, 0, isSystemRequest);
                    }
                    else
                    {
                        listener.onConfigLoad(null, null, false, 3, isSystemRequest);
                    }
                }
                else
                {
                    listener.onConfigLoad(null, null, false, 2, isSystemRequest);
                }
            }
        });
	}	
	
	 /**
	  * Static hooks that let outside callers reach the private parse and select steps, and the
	  * context and map, of a given instance.
	  */
	 public static void applyResponse(IpListManager entry, String response) throws JsonException
	    {
	        entry.parseResponse(response);
	    }

	public static Context getContext(IpListManager entry) {
        return entry.context;
	}

	public static Map getServerMap(IpListManager entry)
    {
        return entry.serverMap;
    }

    public static ServerAddress selectServerFor(IpListManager entry, String key)
    {
        return entry.selectServer(key);
    }

    /**
     * The group under the current network key is updated in place, or created if absent, only when
     * at least one usable address came back. Its timestamp and count are then reset, so expiry and
     * use counting start over. An empty or unusable reply leaves the cache unchanged. JSON errors
     * propagate to the listener in sendRequest, which reports a failure.
     */
    private synchronized void parseResponse(String response) throws JsonException
	{
        if(PushClientConfig.isSupportOpenApi(context)){
            if(TextUtils.isEmpty(response))
                return;
            String netCategory= getNetworkCategory(context);
            IpGroup group= (IpGroup)serverMap.get(getNetworkKey(context));
            if(group == null)
                group= new IpGroup();

            List ipList= new ArrayList();
            if (group.isEmpty())
            {
                ipList= new ArrayList();
            }

            response= response.trim();
            // Open-API replies are plain text, one address per line; blank lines are skipped.
            String[] addArray= response.split("\n");
            for(int i= 0; i< addArray.length; i++)
            {
                String ip_port= addArray[i];
                if(TextUtils.isEmpty(ip_port)) continue;
                ServerAddress internalServerAddress = new ServerAddress();
                internalServerAddress.setNetworkType(netCategory);
                if(netCategory.equals("wifi"))
                {
                    internalServerAddress.setSsid(NetUtils.getSSID(context));
                }

                // For example, "h" gets port 80 and "h:8080" gets port 8080. A port that is not a
                // number is reported and that line is skipped, and a host that fails
                // NetUtils.validate is skipped in either case.
                String[] tmp= ip_port.split(":");
                if(tmp.length > 0 && tmp.length < 2)
                {
                    String ip= tmp[0].toString().trim();
                    if(!NetUtils.validate(ip)) continue;
                    internalServerAddress.setIp(ip);
                    internalServerAddress.setPort(80);
                }
                else
                {
                    if(tmp.length >= 2)
                    {
                        try
                        {
                            String ip= tmp[0].toString().trim();
                            if(!NetUtils.validate(ip)) continue;
                            internalServerAddress.setIp(ip);
                            internalServerAddress.setPort(Integer.parseInt(tmp[1].trim()));
                        }
                        catch(Exception e)
                        {
                            QDasManager.onError(context, e, "");
                            continue;
                        }
                    }

                }
                ipList.add(internalServerAddress);
            }

            // 更新到内存对象中
            if (!ipList.isEmpty()) {
                group.setTimestamp(SystemClock.elapsedRealtime());
                group.setCount(0);
                String primaryKey= getNetworkKey(context);
                serverMap.put(primaryKey, group);
                group.setAddresses(ipList);
            }
        }else{
            if(TextUtils.isEmpty(response)) return;

            String netCategory= getNetworkCategory(context);
            IpGroup group= (IpGroup)serverMap.get(getNetworkKey(context));
            if(group == null)
                group= new IpGroup();

            List ipList= new ArrayList();
            if(group.isEmpty())
            {
                ipList= new ArrayList();
            }

            // Non-open-API replies are JSON; any errno other than "0" leaves the cache unchanged.
            JsonObject obj= new JsonObject(response);
            String errno= obj.optString("errno");
            if(!TextUtils.equals(errno, "0"))
            {
                return;
            }

            JsonArray dataArray= obj.optJSONArray("data");
            for(int i= 0; i< dataArray.length(); i++)
            {
                JsonObject object_ip_port= dataArray.optJSONObject(i);
                if(object_ip_port == null)
                    continue;
                ServerAddress internalServerAddress = new ServerAddress();
                internalServerAddress.setNetworkType(netCategory);
                if(netCategory.equals("wifi"))
                {
                    internalServerAddress.setSsid(NetUtils.getSSID(context));
                }

                String host= object_ip_port.optString(EMPTY);
                int port= object_ip_port.optInt(EMPTY);
                if(TextUtils.isEmpty(host) || !NetUtils.validate(host)) continue;

                // A port of 0 falls back to 80.
                if(port == 0)
                {
                    port= 80;
                }
                internalServerAddress.setIp(host);
                internalServerAddress.setPort(port);

                ipList.add(internalServerAddress);
            }

            // 更新到内存对象中
            if (!ipList.isEmpty()) {
            	group.setTimestamp(SystemClock.elapsedRealtime());
            	group.setCount(0);
                String primaryKey= getNetworkKey(context);
                serverMap.put(primaryKey, group);
                group.setAddresses(ipList);
            }
        }
	}
    
    /**
     * Receives the result of loadConfig; ipGroup and serverAddress are null on failure.
     */
    public interface ConfigLoadListener
    {
        void onConfigLoad(IpGroup ipGroup, ServerAddress serverAddress, boolean isSuccess, int errorCode, boolean isSystemRequest);
    }

    private interface ResponseCallback
    {
        void onResult(boolean success);
    }
}
