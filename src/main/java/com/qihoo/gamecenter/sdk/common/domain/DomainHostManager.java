/*
 * Maps a URL's host to a configured server IP and flags DNS answers that fall outside the
 * configured IPs. One shared instance lazily loads a per-domain IP table, read from an encrypted
 * preference entry or else a built-in default, into DomainHosts objects keyed by host. getHostIp
 * and checkDnsHijack both create the random generator and load the table before use. updateConfig
 * runs a DomainHostConfigTask whose callback stores the new payload encrypted, records the time
 * and clears the loaded flag, so the next lookup reloads. The synchronized instance methods guard
 * the map, the report set and the generator.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.stat.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.common.util.SharedPrefsUtil;

import app.json.JsonObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 域名解析替换工具
 */

public class DomainHostManager {

    /**
     * Created by getInstance; the first context passed wins and later ones are ignored.
     */
    public static DomainHostManager instance;

    public Context context;
    /**
     * Host name to DomainHosts, cleared and refilled on each reload.
     */
    public HashMap domainHosts = new HashMap();
    /**
     * Keys of the form domain_ip already reported, kept only in memory.
     */
    public HashSet hijackReported = new HashSet();
    /**
     * Set before loading, so a failed load is not retried on every call. It is volatile because
     * the update callback clears it without taking the instance lock.
     */
    public volatile boolean loaded = false;
    /**
     * Created once by initRandom and shared by IP picking and the first-run timestamp jitter.
     */
    public Random random = null;

    private static final String TAG = DomainHostManager.class.getSimpleName();

    /**
     * Maps a SIM operator code (MCC plus MNC) to one of three carrier constants; empty or unlisted
     * codes give null, which makes getHostIp use the whole list.
     */
    private DomainHosts.Carrier carrierFromOperator(String sp) {
        if (TextUtils.isEmpty(sp))
            return null;

        if ("46000".equals(sp) || "46002".equals(sp) || "46007".equals(sp) || "46004".equals(sp)) {
            return DomainHosts.Carrier.CHINA_MOBILE;
        }
        else if ("46001".equals(sp) || "46006".equals(sp) || "46009".equals(sp)) {
            return DomainHosts.Carrier.CHINA_UNICOM;
        }
        else if ("46003".equals(sp) || "46005".equals(sp) || "46011".equals(sp)) {
            return DomainHosts.Carrier.CHINA_TELECOM;
        }

        return null;
    }

    private DomainHosts.Carrier getSimCarrier() {
        CommonLog.logDebug(TAG, "get sp type...");

        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = tm.getSimState();
            CommonLog.logDebug(TAG, "simState=", state);
            if (TelephonyManager.SIM_STATE_READY == state) {
                // If the operator code is unknown, the first five IMSI digits are tried instead,
                // and a shorter IMSI is passed as it is.
                DomainHosts.Carrier carrier = carrierFromOperator(tm.getSimOperator());
                if (null == carrier) {
                    String imsi = tm.getSubscriberId();
                    return carrierFromOperator(null != imsi && imsi.length() >= 5 ? imsi.substring(0, 5) : imsi);
                }
                return carrier;
            }
            else {
                CommonLog.logDebug(TAG, "sim card not ready!");
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Base64-decodes, then DES-decrypts. Any failure, including a null from desDecrypt making the
     * String constructor throw, returns an empty string, which readConfigString treats as no
     * stored config.
     */
    private String decryptConfig(String cfg, String key) {
        String ret = "";
        try {
            byte[] decoded = Base64.decode(cfg.getBytes(), Base64.DEFAULT);
            ret = new String(desDecrypt(decoded, key.getBytes()));
        } catch (Throwable t) {
            CommonLog.logError(TAG, "", t);
        }
        return ret;
    }

    private String encryptConfig(String cfg, String key) {
        String ret = "";
        try {
            byte[] encrypted = desEncrypt(cfg.getBytes(), key.getBytes());
            ret = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Throwable t) {
            CommonLog.logError(TAG, "", t);
        }
        return ret;
    }

    /**
     * The key bytes serve as both the DES key and the CBC IV. Because the IV must be 8 bytes, the
     * key must be too, or init throws. Errors and empty input give null.
     */
    private byte[] desDecrypt(byte[] src, byte[] k) {
        Cipher cp;
        byte[] content = null;
        try {
            if (null != src && src.length > 0) {
                IvParameterSpec iv = new IvParameterSpec(k);
                SecretKeySpec skeySpec = new SecretKeySpec(k,"DES");
                cp = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cp.init(Cipher.DECRYPT_MODE, skeySpec, iv);
                content = cp.doFinal(src);
            }
        } catch (Exception e) {
            CommonLog.logError(TAG, e);
        }
        return content;
    }

    /**
     * Same key-as-IV rule as desDecrypt; returns null for empty input or on error.
     */
    private byte[] desEncrypt(byte[] src, byte[] k) {
        Cipher cp;
        byte[] content = null;
        try {
            if (null != src && src.length > 0) {
                IvParameterSpec iv = new IvParameterSpec(k);
                SecretKeySpec skeySpec = new SecretKeySpec(k,"DES");
                cp = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cp.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
                content = cp.doFinal(src);
            }
        } catch (Exception e) {
            CommonLog.logError(TAG, e);
        }
        return content;
    }

    /**
     * A parse failure returns null, and ensureLoaded then keeps the current table.
     */
    private JsonObject loadConfigJson() {
        String cstr = readConfigString();

        JsonObject jo = null;
        try {
            jo = new JsonObject(cstr);
        } catch (Throwable t) {
            CommonLog.logError(TAG, "", t.getLocalizedMessage());
            t.printStackTrace();
        }

        return jo;
    }

    private String readConfigString() {
        String cstr = SharedPrefsUtil.getStringFromFile(context, "host_cfg", "", "qihoo_hosts_cfg");
        CommonLog.logDebug(TAG, "read from pre: ", cstr);

        if (!TextUtils.isEmpty(cstr)) {
            // If decryption fails the result is empty, and the built-in table below is used.
            cstr = decryptConfig(cstr, "CHANGEME");
            CommonLog.logDebug(TAG, "decrypt cfg: ", cstr);
        }

        if (TextUtils.isEmpty(cstr)) {
            // Built-in table in the shape DomainHosts.parseFromJson reads: host to IP lists keyed
            // 1 to 4.
            cstr = "{\"api.games.example\":{\"1\":[\"203.0.113.1\"],\"2\":[\"203.0.113.2\"],\"3\":[\"203.0.113.3\"]},\"daemon.relation.games.example\":{\"1\":[\"203.0.113.1\"],\"2\":[\"203.0.113.4\"],\"3\":[\"203.0.113.5\"]},\"mobile-games.example\":{\"1\":[\"203.0.113.6\"],\"2\":[\"203.0.113.7\"],\"3\":[\"203.0.113.6\"],\"4\":[\"203.0.113.6\"]},\"pay.mobile-games.example\":{\"1\":[\"203.0.113.8\"],\"2\":[\"203.0.113.9\"],\"3\":[\"203.0.113.8\"],\"4\":[\"203.0.113.8\"]},\"sdk.mobile.example\":{\"1\":[\"203.0.113.6\"],\"2\":[\"203.0.113.7\"],\"3\":[\"203.0.113.6\"],\"4\":[\"203.0.113.6\"]},\"msg.mobile-games.example\":{\"1\":[\"203.0.113.10\"],\"2\":[\"203.0.113.11\"],\"3\":[\"203.0.113.10\"],\"4\":[\"203.0.113.10\"]},\"openapi.example\":{\"1\":[\"203.0.113.12\"],\"2\":[\"203.0.113.13\"],\"3\":[\"203.0.113.14\"]},\"passport.example\":{\"1\":[\"203.0.113.15\"],\"3\":[\"203.0.113.16\"],\"4\":[\"203.0.113.17\"]},\"relation.games.example\":{\"1\":[\"203.0.113.1\"],\"2\":[\"203.0.113.2\"],\"3\":[\"203.0.113.3\"]}}";
        }

        CommonLog.logDebug(TAG, "getConfigString: ", cstr);

        return cstr;
    }

    /**
     * Uses the same key that readConfigString decrypts with. If encryption fails an empty string
     * is stored, which reads back as the built-in table.
     */
    private void saveEncryptedConfig(String cstr) {
        cstr = encryptConfig(cstr, "CHANGEME");
        SharedPrefsUtil.putStringInFile(context, "host_cfg", cstr, "qihoo_hosts_cfg");
    }

    /**
     * Each host gets a fresh DomainHosts, so IP lists never pile up across reloads. An exception
     * stops the loop and keeps the hosts added so far.
     */
    private void loadDomains(JsonObject jo) {
        try {
            Iterator it = jo.keys();
            while (it.hasNext()) {
                String k = (String)it.next();
                JsonObject j = jo.getJSONObject(k);
                DomainHosts h = new DomainHosts();
                h.setDomain(k);
                h.parseFromJson(j);
                domainHosts.put(k, h);
            }
        } catch (Throwable t) {
            CommonLog.logError(TAG, "load json error!", t.getLocalizedMessage());
            t.printStackTrace();
        }
    }

    /**
     * Returns true only the first time a key is seen, so each domain_ip pair is reported at most
     * once per instance.
     */
    private boolean markReported(String domain) {
        if (TextUtils.isEmpty(domain))
            return false;

        if (!hijackReported.contains(domain)) {
            hijackReported.add(domain);
            return true;
        }

        return false;
    }

    /**
     * The seed adds the current time, this object's identity hash and up to the last six IMSI
     * digits. For example, an IMSI ending in 123456 adds 123456, and a null or non-numeric IMSI
     * adds 0.
     */
    private void initRandom() {
        if (random != null) {
            return;
        }

        CommonLog.logDebug(TAG, "init r b");
        int imsiSeed = 0;
        try {
            String imsi = DeviceUtil.getImsi(context);
            int digits = Math.min(imsi.length(), 6);
            imsiSeed = Integer.parseInt(imsi.substring(imsi.length() - digits, imsi.length()));
        } catch (Exception e) {
        }

        random = new Random(System.currentTimeMillis() + System.identityHashCode(this) + imsiSeed);
        CommonLog.logDebug(TAG, "init r e");
    }

    /**
     * Runs again only after setLoaded clears the flag. Clearing the map first drops hosts that are
     * missing from the new config.
     */
    private void ensureLoaded() {
        if (loaded) {
            return;
        }

        loaded = true;

        CommonLog.logDebug(TAG, "load hosts b");

        JsonObject jo = loadConfigJson();
        if (null != jo) {
            domainHosts.clear();
            loadDomains(jo);
        }

        CommonLog.logDebug(TAG, "load hosts e");
    }

    /**
     * Returns null for empty or malformed URLs, such as one without a protocol.
     */
    private String extractHost(String urlstr) {
        if (TextUtils.isEmpty(urlstr))
            return null;

        String host = null;
        try {
            URL url = new URL(urlstr);
            host = url.getHost();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return host;
    }

    private void saveUpdateTimestamp(long ts) {
        SharedPrefsUtil.putLongInFile(context, "host_cfg_update_ts", ts, "qihoo_hosts_cfg");
    }

    private long readUpdateTimestamp() {
        return SharedPrefsUtil.getLongFromFile(context, "host_cfg_update_ts", 0L, "qihoo_hosts_cfg");
    }

    public DomainHostManager(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    public synchronized static DomainHostManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new DomainHostManager(ctx);
        }
        return instance;
    }

    /**
     * Returns null for hosts not in the table; otherwise returns one of that host's configured
     * IPs.
     */
    public synchronized String getHostIp(String url) {
        initRandom();

        ensureLoaded();

        if (null == context) {
            return null;
        }

        String host = extractHost(url);
        if (TextUtils.isEmpty(host))
            return null;

        if (!domainHosts.containsKey(host)) {
            return null;
        }

        DomainHosts hs = (DomainHosts)domainHosts.get(host);
        if (null == hs) {
            return null;
        }

        String ip = null;
        // Unless the network type is 1, the carrier's slice is tried first; a slice with start 2
        // and count 1 always gives ips[2]. With no known carrier or an empty slice, a random IP
        // from the whole list is used.
        if (1 != DeviceUtil.getNetworkType(context)) {
            DomainHosts.Carrier sp = getSimCarrier();
            if (null != sp) {
                ip = hs.randomIpForCarrier(sp, random);
            }
        }

        if (TextUtils.isEmpty(ip)) {
            ip = hs.randomIp(random);
        }

        CommonLog.logDebug(TAG, "host ip is ", ip);

        return ip;
    }

    /**
     * Returns true when the system DNS answer for a configured host is not among its configured
     * IPs. Unconfigured hosts and failed resolution return false.
     */
    public synchronized boolean checkDnsHijack(String url) {
        initRandom();

        ensureLoaded();

        if (null == context) {
            return false;
        }

        String domain = extractHost(url);
        //如果域名没有缓存在hosts配置中，返回false
        if (TextUtils.isEmpty(domain))
            return false;

        if (!domainHosts.containsKey(domain)) {
            return false;
        }

        //实际的域名ip为空，返回false
        String ip = DeviceUtil.resolveHost(domain);
        if (TextUtils.isEmpty(ip))
            return false;

        if(DebugFlags.enabled){

            CommonLog.logVerbose("host_ip","domain = " + domain + " -- ip = " +ip);
            ArrayList<String> ipList = ((DomainHosts)domainHosts.get(domain)).getIps();

            for(String str : ipList){
                CommonLog.logDebug("host_ip", "--ipList = " + str);
            }
        }
        //域名和ip同时出现 返回false
        if (((DomainHosts)domainHosts.get(domain)).containsIp(ip)) {
            return false;
        }
        //避免重复上报
        boolean canReport = markReported(domain + "_" + ip);

        //notify hijack report
        if(canReport){
            HashMap statParams = new HashMap();
            statParams.put("domain_name", domain);
            statParams.put("dns_ip", ip);

            StatReporter.report(context, "360sdk_common_domain_name_hijack", statParams);
        }

        return true;
    }

    public synchronized void updateConfig() {
        initRandom();

        long last = readUpdateTimestamp();
        long now = System.currentTimeMillis();
        // On the first run the stored timestamp is set between 0 and just under one day in the
        // past. floorMod keeps the offset non-negative, so a draw of -5 gives 86399995 ms. This
        // happens before the network check, so it is saved even offline.
        if (last <= 0) {
            CommonLog.logDebug(TAG, "first update!");
            long s = Math.floorMod(random.nextLong(), 86400000L);
            CommonLog.logDebug(TAG, "init ts interval: ", s);
            last = now - s;
            CommonLog.logDebug(TAG, "init ts: ", last);

            saveUpdateTimestamp(last);
        }

        //无网络，不能执行更新
        if (!DeviceUtil.isNetworkAvailable(context)) {
            return;
        }

        CommonLog.logDebug(TAG, "now: ", now, " last: ", last);

        // The generic doPost casts the result and forwards to the ConfigResult overload below.
        new DomainHostConfigTask(context, new BaseHttpTask.Callback() {
            @Override
            public void doPost(int i, String s, Object o) {
                doPost(i, s, (ConfigResult) o);
            }

            // The timestamp is written and the loaded flag cleared even when the fetch fails, so
            // the next lookup reloads whatever is stored.
            public void doPost(int i, String s, ConfigResult cfg) {
                if (null != cfg && cfg.isSuccess()) {
                    String json = cfg.getPayload();
                    if (!TextUtils.isEmpty(json)) {
                        saveConfig(DomainHostManager.this, json);
                    }
                }

                setUpdateTimestamp(DomainHostManager.this, System.currentTimeMillis());
                setLoaded(DomainHostManager.this, false);
            }
        }).execute();
    }

    /**
     * Static helpers that let the anonymous callback reach the private save and timestamp methods.
     */
    public static void saveConfig(DomainHostManager dm, String json) {
        dm.saveEncryptedConfig(json);
    }

    public static boolean setLoaded(DomainHostManager dm, boolean f) {
        dm.loaded = f;
        return f;
    }

    public static void setUpdateTimestamp(DomainHostManager dm, long ts) {
        dm.saveUpdateTimestamp(ts);
    }
}
