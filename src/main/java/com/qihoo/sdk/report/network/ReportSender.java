/*
 * Uploads JSON report packages through an ordered list of protocol objects, which are built from a
 * configured string of version digits, and tries each one until one succeeds. initProtocols must
 * run first, because it fills the shared static protocol list and stores the application context
 * that later sends and store calls use. sendReport first fills the common header fields. It then
 * adds the previous failing protocol id and its error text, posts the form-encoded content, and on
 * success raises a per-app-key send counter and clears the stored failure. sendRealtime wraps one
 * send in a named lock, and sendAllPackages drains stored packages one at a time.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.base.ConfigHelper;
import com.qihoo.sdk.report.base.DefaultHttpProvider;
import com.qihoo.sdk.report.base.DeviceIdentifiers;
import com.qihoo.sdk.report.base.HeaderBuilder;
import com.qihoo.sdk.report.base.JsonUtil;
import com.qihoo.sdk.report.base.PreferenceStore;
import com.qihoo.sdk.report.base.ReportCache;
import com.qihoo.sdk.report.base.CommonUtils;
import com.qihoo.sdk.report.base.SendLock;
import com.qihoo.sdk.report.base.SendState;
import com.qihoo.sdk.report.config.ConfigLoader;
import com.qihoo.sdk.report.store.ReportStoreHelper;

import app.json.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class ReportSender {
    /**
     * Application context taken from initProtocols, or from fillCommonFields while still null; it
     * supplies the app key, device ids and store access for later sends.
     */
    public static Context appContext;
    /**
     * Filled only by initProtocols, which appends without clearing, so a second call adds every
     * protocol again; sendReport walks it in list order.
     */
    public static List protocols = new ArrayList();
    public static boolean enabled = true;

    /**
     * Falls back to 1 when reading the stored count throws; fillCommonFields sends this value as
     * header "tt".
     */
    public static long getSendCount(Context context, String appKey) {
        long count = 1;
        try {
            count = ConfigHelper.getSendTimes(context, appKey);
        } catch (Throwable th) {
            CommonUtils.logError("Network", "", th);
        }
        return count;
    }

    /**
     * Read, add one, write back under the class lock, so two concurrent increments in one process
     * cannot both write the same value; sendReport already holds this lock when it calls here.
     */
    public static synchronized void increaseSendCount(Context context, String appKey) {
        long sendTimes = ConfigHelper.getSendTimes(context, appKey) + 1;
        CommonUtils.logInfo("Network", sendTimes + "--------------ttimes加了1");
        ConfigHelper.setSendTimes(context, sendTimes, appKey);
    }

    /**
     * Returns true as soon as one protocol reports success, and false when the list is empty,
     * every protocol fails, or setup throws. A failure stores the protocol id under "Network_PP"
     * and the message under "Network_ER", and the next attempt copies them into header "pp" and
     * "er".
     */
    public static synchronized boolean sendReport(Context context, JsonObject jsonObject) {
        boolean sent;
        if (hasProtocols()) {
            try {
                // A config load failure is only logged and does not stop the send.
                ConfigLoader.init(appContext);
            } catch (Throwable th) {
                CommonUtils.logError("Network", "", th);
            }
            try {
                // The header is filled once, in place, before the loop, so every protocol sends
                // the same header apart from "pp" and "er".
                fillCommonFields(context, jsonObject);
                Iterator it = protocols.iterator();
                sent = false;
                while (it.hasNext()) {
                    ReportProtocol reportProtocol = (ReportProtocol) it.next();
                    if (reportProtocol != null) {
                        CommonUtils.logInfo("Network", "NetworkId:" + reportProtocol.getId());
                        try {
                            // Read inside the loop so a protocol that failed earlier in this same
                            // call is reported to the next one; 0 means no recorded failure.
                            long lastProtocolId = ReportCache.getLong(context, "Network_PP", 0L);
                            if (lastProtocolId > 0) {
                                JsonUtil.putNestedValue(jsonObject, "header", "pp", Long.valueOf(lastProtocolId));
                                String lastError = ReportCache.getString(context, "Network_ER", null);
                                if (lastError != null) {
                                    // Swaps colon, double quote, comma and square brackets for
                                    // full-width forms, for example "a:b,c" becomes "a：b，c".
                                    lastError = lastError.replace(":", "：").replace("\"", "“").replace(",", "，").replace("[", "【").replace("]", "】");
                                }
                                JsonUtil.putNestedValue(jsonObject, "header", "er", lastError);
                            }
                            String content = jsonObject.toString();
                            CommonUtils.logInfo("sendData", content);
                            // The app key in the body comes from appContext, while the counter on
                            // success uses header "k", and the two can differ.
                            String postData = "p=asdk&k=" + CommonUtils.getAppKey(appContext) + "&content=" + CommonUtils.urlEncode(content);
                            CommonUtils.logInfo("sendData", postData);
                            SendResult result = reportProtocol.send(context, postData);
                            CommonUtils.logInfo("Network", result.success + "-----------");
                            if (result.success) {
                                sent = true;
                                try {
                                    // After success the result stays true even if this bookkeeping
                                    // throws: it records the last send date, counts the send under
                                    // header "k" (empty when absent), drops the stored failure and
                                    // saves the current version as "LastVersion".
                                    SendState.record(context, SendState.Key.LastSendDate.name());
                                    String headerAppKey = JsonUtil.getString(jsonObject.getJSONObject("header"), "k", "");
                                    CommonUtils.logInfo("Network", "解析出来的header里的appkey----------" + headerAppKey);
                                    increaseSendCount(context, headerAppKey);
                                    ReportCache.remove(context, "Network_PP");
                                    ReportCache.remove(context, "Network_ER");
                                    PreferenceStore.put(context, "LastVersion", (Object) ConfigHelper.getVersion());
                                    return sent;
                                } catch (Throwable th) {
                                    CommonUtils.logInfo("Network", th.toString());
                                    return sent;
                                }
                            } else {
                                // Each failure overwrites the previous one, so only the latest
                                // failing protocol and message are kept.
                                ReportCache.putLong(context, "Network_PP", (long) reportProtocol.getId());
                                ReportCache.putString(context, "Network_ER", result.message);
                            }
                        } catch (Throwable th) {
                            // A throwing protocol counts as a failed send with the exception text
                            // as its message, and the loop goes on to the next protocol.
                            CommonUtils.logError("Network", "", th);
                            ReportCache.putLong(context, "Network_PP", (long) reportProtocol.getId());
                            ReportCache.putString(context, "Network_ER", th.toString());
                        }
                    }
                }
            } catch (Throwable th) {
                CommonUtils.logError("Network", "", th);
                sent = false;
            }
        } else {
            CommonUtils.logError("Network", "网络接口尚未初始化！");
            sent = false;
        }
        return sent;
    }

    /**
     * Each of the first 10 characters that is the digit 1 or 2 adds a protocol of that version. For
     * example, "12" adds version 1, then version 2.
     */
    public static void initProtocols(Context context) {
        // Concatenation turns the configured value into text, for example 12 gives "12": index 0
        // adds version 1, index 1 adds version 2, index 2 equals the length and yields null, and
        // indexes 3 to 9 stop at the length check.
        String versions = "" + ConfigHelper.getProtocolVersion(context);
        for (int i = 0; i < 10; i++) {
            ReportProtocol protocol = createProtocol(versions, i);
            if (protocol != null) {
                protocols.add(protocol);
            }
        }
        CommonUtils.logInfo("Network", "共有" + protocols.size() + "个协议");
        // Set after the protocols are built; sendRealtime and sendAllPackages rely on it being
        // non-null.
        appContext = context.getApplicationContext();
    }

    /**
     * Mutates and returns the same object, and returns it untouched when context or object is
     * null. An existing header "k" overrides the context's app key. A missing header is built
     * fresh and marked "noH"="1", while an existing one is merged with common fields only when the
     * payload has "exception".
     */
    public static JsonObject fillCommonFields(Context context, JsonObject jsonObject) {
        if (context != null && jsonObject != null) {
            try {
                String appKey = CommonUtils.getAppKey(context);
                boolean has = jsonObject.has("exception");
                JsonObject header;
                if (jsonObject.has("header")) {
                    header = jsonObject.getJSONObject("header");
                } else {
                    header = null;
                }
                if (header != null && header.has("k")) {
                    appKey = header.getString("k");
                }
                JsonObject commonHeader;
                if (header == null) {
                    commonHeader = HeaderBuilder.getHeader(context, appKey);
                    JsonUtil.putExtValue(commonHeader, "noH", (Object) "1");
                    if (commonHeader != null) {
                        jsonObject.put("header", commonHeader);
                    }
                } else {
                    if (has) {
                        HeaderBuilder.mergeHeader(context, appKey, header);
                    }
                    commonHeader = null;
                }
                // From here commonHeader is the header the payload carries; if none could be built
                // it stays null, the next block throws into its own catch, and no extra fields are
                // added.
                if (commonHeader == null) {
                    commonHeader = header;
                }
                if (appContext == null) {
                    appContext = context.getApplicationContext();
                }
                try {
                    String headerAppKey = commonHeader.getString("k");
                    String processName = CommonUtils.getProcessName(Process.myPid());
                    long id = Thread.currentThread().getId();
                    // Gives "cpi" as process name and thread id, for example process "app" on
                    // thread 57 gives "app_57".
                    StringBuilder builder = new StringBuilder(String.valueOf(processName));
                    builder.append("_").append(id);
                    String cpi = builder.toString();
                    // A fresh lowercase UUID per call, so all protocols tried in one sendReport
                    // share one "tti".
                    JsonUtil.putExtValue(commonHeader, "tti", (Object) UUID.randomUUID().toString().toLowerCase());
                    String deviceId = QHDevice.getDeviceId(appContext, 24);
                    if (!TextUtils.isEmpty(deviceId)) {
                        JsonUtil.putExtValue(commonHeader, "dm1", (Object) deviceId);
                    }
                    JsonUtil.putExtValue(commonHeader, "oaid", (Object) DeviceIdentifiers.getOaid(appContext));
                    JsonUtil.putExtValue(commonHeader, "gaid", (Object) DeviceIdentifiers.getGaid(appContext));
                    // "dnp" is 1 only when the configured network provider is the default HTTP
                    // provider.
                    JsonUtil.putExtValue(commonHeader, "dnp", Integer.valueOf(QHConfig.getNetworkProvider() instanceof DefaultHttpProvider ? 1 : 0));
                    commonHeader.put("tt", getSendCount(appContext, headerAppKey));
                    JsonUtil.putExtValue(commonHeader, "cpi", (Object) cpi);
                } catch (Throwable th) {
                    // Internal errors are also reported through QHStatAgent only when the log
                    // level setting enables level 2.
                    if (CommonUtils.isLevelEnabled(ConfigHelper.getLogLevel(), 2)) {
                        QHStatAgent.onError(appContext, CommonUtils.stackTraceOf(th), "dcsdk");
                    }
                    CommonUtils.logError("Network", "", th);
                }
                if (CommonUtils.isLevelEnabled(ConfigHelper.getLogLevel(), 0)) {
                    // The cached last IP may be null when none was stored.
                    JsonUtil.putExtValue(commonHeader, "LIP", (Object) ReportCache.getString(appContext, "LastIP", null));
                }
            } catch (Throwable th) {
                if (CommonUtils.isLevelEnabled(ConfigHelper.getLogLevel(), 2)) {
                    QHStatAgent.onError(appContext, CommonUtils.stackTraceOf(th), "dcsdk");
                }
            }
        }
        return jsonObject;
    }

    /**
     * Reads the single character at the given index. Only 1 or 2 yield a protocol; other digits,
     * non-digits and a null versions give null.
     */
    public static ReportProtocol createProtocol(String versions, int index) {
        if (versions == null) {
            return null;
        }
        // When index equals the length, substring throws and the catch returns null. So callers may
        // pass indexes past the end.
        if (versions.length() < index) {
            return null;
        }
        try {
            // Parses one character, so "1a" at index 1 gives "a", parseInt throws and the catch
            // returns null.
            int version = Integer.parseInt(versions.substring(index, index + 1));
            if (version != 1 && version != 2) {
                return null;
            }
            // These static fields are overwritten by each creation, so after "12" they hold
            // version 2 and the second instance.
            VersionedProtocol.version = version;
            VersionedProtocol.instance = new VersionedProtocol();
            return VersionedProtocol.instance;
        } catch (Throwable th) {
            return null;
        }
    }

    public static boolean hasProtocols() {
        return protocols.size() != 0;
    }

    /**
     * Returns false without sending when another holder has the "report" lock; the lock is always
     * released and closed, even after a throw.
     */
    public static boolean sendRealtime(Context context, JsonObject jsonObject) {
        boolean sent = false;
        CommonUtils.logInfo("QHStatAgent", "sendNow 实时上报");
        SendLock lock = SendLock.acquire(appContext, "report");
        try {
            if (lock.tryLock()) {
                sent = sendReport(context, jsonObject);
            }
        } catch (Throwable th) {
            CommonUtils.logError("Network", "", th);
        } finally {
            lock.release();
            lock.close();
        }
        return sent;
    }

    /**
     * Reads, sends and advances one stored package per loop pass until the store returns an empty
     * package or a stop condition is met.
     */
    public static void sendAllPackages() {
        CommonUtils.logInfo("Network", "get next Package");
        int i = 0;
        while (true) {
            // Checked each pass because the store is created lazily and may not exist on first
            // entry.
            if (!ReportStoreHelper.isInitialized()) {
                ReportStoreHelper.init(appContext);
            }
            byte[] packageBytes = ReportStoreHelper.store.readPackage(appContext);
            // A zero-length package means nothing is left to send.
            if (packageBytes.length <= 0) {
                return;
            }
            JsonObject jsonObject;
            try {
                String packageJson = CommonUtils.bytesToString(packageBytes);
                // An empty object carries no report, so it is not sent and the loop reads on.
                if (packageJson.equals("{}")) {
                    ReportStoreHelper.hasData(appContext);
                    continue;
                }
                jsonObject = new JsonObject(packageJson);
                CommonUtils.logInfo("QHStatAgent", "FileData: " + jsonObject.toString());
            } catch (Throwable th) {
                // A package that does not parse is logged as hex and skipped the same way, with an
                // internal error report when level 2 is enabled.
                CommonUtils.logInfo("QHStatAgent", CommonUtils.bytesToHex(packageBytes));
                CommonUtils.logError("Network", "", th);
                ReportStoreHelper.hasData(appContext);
                if (CommonUtils.isLevelEnabled(ConfigHelper.getLogLevel(), 2)) {
                    QHStatAgent.onError(appContext, CommonUtils.stackTraceOf(th), "dcsdk");
                }
                continue;
            }
            try {
                boolean sent = sendReport(appContext, jsonObject);
                QHStatAgent.setUploadFailed(!sent);
                // A failed send ends the drain unless performance level 2 is set, in which case
                // the loop moves on to the next package.
                if (!sent && !QHConfig.isPerformanceLevel(2)) {
                    return;
                }
                if (ReportStoreHelper.hasData(appContext)) {
                    continue;
                }
                CommonUtils.logInfo("Network", "上报成功，删除数据失败，失败次数为：" + (i + 1));
                // The counter is never reset, so three false results from hasData in one call
                // delete the file even with true results between them: false, true, false, false
                // deletes on the fourth send.
                if (++i >= 3) {
                    CommonUtils.logInfo("Network", "连续上报失败3次，删除文件");
                    if (!ReportStoreHelper.isInitialized()) {
                        ReportStoreHelper.init(appContext);
                    }
                    ReportStoreHelper.store.deleteFile();
                    return;
                }
            } catch (Throwable th) {
                // Any exception while sending ends the drain and marks the upload as failed.
                CommonUtils.logError("Network", "Got exception while trying to submit event data: " + jsonObject.toString(), th);
                QHStatAgent.setUploadFailed(true);
                return;
            }
        }
    }
}
