/*
 * Fetches a remote control configuration over HTTP, parses its JSON into nested settings objects,
 * and writes the values into the agent's stores. refresh drives the flow: shouldUpdate checks the
 * refresh interval, markUpdateTime records the attempt, and fetchConfig downloads the body. parse
 * then builds a ControlConfig whose sample, global and counter sections stay null unless their
 * keys are present, and each non-null section is applied before ClientDataStore.save runs. Errors
 * at every stage are logged through ReportUtil and swallowed, so callers never see an exception.
 */
package com.qihoo.qpush.report.control;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.qpush.report.QHConfig;
import com.qihoo.qpush.report.QHStatAgent;
import com.qihoo.qpush.report.store.StoreFacade;
import com.qihoo.qpush.report.util.AgentConfig;
import com.qihoo.qpush.report.util.ClientDataStore;
import com.qihoo.qpush.report.util.ExtraTagStore;
import com.qihoo.qpush.report.util.JsonUtil;
import com.qihoo.qpush.report.util.PrefUtil;
import com.qihoo.qpush.report.util.ReportUtil;

import app.json.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds one parsed control response; any section absent from the JSON is left null, and refresh
 * skips null sections.
 */
public class ControlConfig {

    /**
     * Read from the top-level "a" key, with an empty string as the default passed to JsonUtil.
     */
    public String version;

    public GlobalConfig global;

    public SampleConfig sample;

    /**
     * Built from the top-level "l" key whenever the JSON parses, with -1 passed as the default, so
     * it is set even when that key is absent.
     */
    public EventCallback session;

    public CounterConfig counters;


    public CounterConfig getCounters() {
        return counters;
    }

    public void setCounters(CounterConfig counters) {
        this.counters = counters;
    }

    public GlobalConfig getGlobal() {
        return global;
    }

    public SampleConfig getSample() {
        return sample;
    }

    public EventCallback getSession() {
        return session;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setGlobal(GlobalConfig global) {
        this.global = global;
    }

    public void setSample(SampleConfig sample) {
        this.sample = sample;
    }

    public void setSession(EventCallback session) {
        this.session = session;
    }




    /**
     * Sampling rates parsed from the "s" section; refresh stores them under the "activity" key and
     * under the names of sampling plans A and B.
     */
    public static class SampleConfig {

        public long rate;
        public long eventRateA;
        public long eventRateB;

        public long getRate() {
            return rate;
        }

        public long getEventRateA() {
            return eventRateA;
        }

        public long getEventRateB() {
            return eventRateB;
        }

        public void setRate(long rate) {
            this.rate = rate;
        }

        public void setEventRateA(long eventRateA) {
            this.eventRateA = eventRateA;
        }

        public void setEventRateB(long eventRateB) {
            this.eventRateB = eventRateB;
        }

        /**
         * Passes 0 as the default for the overall rate "a" and 100 for each event rate, so a
         * section holding only {"a":5} gives rate 5 and event rates of 100.
         */
        public static SampleConfig parse(JsonObject json) {

            SampleConfig config = new SampleConfig();
            config.setRate(JsonUtil.getLong(json, "a", 0L));
            config.setEventRateA(JsonUtil.getLong(json, "ea", 100L));
            config.setEventRateB(JsonUtil.getLong(json, "eb", 100L));

            return config;
        }
    }


    /**
     * Per-name values from the "t" section, stored as a raw HashMap of String keys to boxed Long
     * values, which refresh later unboxes with a cast.
     */
    public static class CounterConfig {
        public HashMap values;

        public HashMap getValues() {
            return values;
        }

        /**
         * Reads every key with getLong. A key whose value cannot be read as a long is logged and
         * skipped while the other keys are kept, so {"x":3,"y":"abc"} probably yields only x=3.
         */
        public static CounterConfig parse(JsonObject json) {

            CounterConfig config = new CounterConfig();
            config.values = new HashMap<>();

            Iterator iterator = json.keys();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                try {
                    config.values.put(key, json.getLong(key));
                } catch (Throwable e) {
                    ReportUtil.log("Control", "", e);
                }
            }

            return config;
        }
    }

    /**
     * Global tuning values parsed from the "g" section; refresh copies most of them into
     * AgentConfig.
     */
    public static class GlobalConfig {

        public long reportRate;

        public long level2Interval;

        public long level3Interval;

        public long level4Interval;

        public long backgroundInterval;

        public long wifiInterval;

        public long expireHours;

        public long sessionTimeout;

        public long packetSize;

        public long bufferSize;

        public long maxStorage;

        public long retryTimes;

        public long retryPeriod;

        public long fallbackRate;
        public long maxEvents;
        public long timeout;

        /**
         * These getters are static and take the instance as an argument, and refresh calls them
         * that way.
         */
        public static long getReportRate(GlobalConfig config) {
            return config.reportRate;
        }


        public static long getBackgroundInterval(GlobalConfig config) {
            return config.backgroundInterval;
        }

        public static long getExpireHours(GlobalConfig config) {
            return config.expireHours;
        }

        public static long getRetryTimes(GlobalConfig config) {
            return config.retryTimes;
        }

        public static long getSessionTimeout(GlobalConfig config) {
            return config.sessionTimeout;
        }

        public static long getPacketSize(GlobalConfig config) {
            return config.packetSize;
        }

        public static long getBufferSize(GlobalConfig config) {
            return config.bufferSize;
        }

        public static long getMaxStorage(GlobalConfig config) {
            return config.maxStorage;
        }

        public static long getRetryPeriod(GlobalConfig config) {
            return config.retryPeriod;
        }

        public static long getFallbackRate(GlobalConfig config) {
            return config.fallbackRate;
        }

        public static long getMaxEvents(GlobalConfig config) {
            return config.maxEvents;
        }

        public static long getTimeout(GlobalConfig config) {
            return config.timeout;
        }

        public void setExpireHours(long expireHours) {
            this.expireHours = expireHours;
        }

        public void setFallbackRate(long fallbackRate) {
            this.fallbackRate = fallbackRate;
        }

        public void setMaxEvents(long maxEvents) {
            this.maxEvents = maxEvents;
        }

        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        public void setReportRate(long reportRate) {
            this.reportRate = reportRate;
        }

        public void setLevel2Interval(long level2Interval) {
            this.level2Interval = level2Interval;
        }

        public void setLevel3Interval(long level3Interval) {
            this.level3Interval = level3Interval;
        }

        public void setLevel4Interval(long level4Interval) {
            this.level4Interval = level4Interval;
        }

        public void setBackgroundInterval(long backgroundInterval) {
            this.backgroundInterval = backgroundInterval;
        }

        public void setWifiInterval(long wifiInterval) {
            this.wifiInterval = wifiInterval;
        }

        public void setSessionTimeout(long sessionTimeout) {
            this.sessionTimeout = sessionTimeout;
        }

        public void setPacketSize(long packetSize) {
            this.packetSize = packetSize;
        }

        public void setBufferSize(long bufferSize) {
            this.bufferSize = bufferSize;
        }

        public void setMaxStorage(long maxStorage) {
            this.maxStorage = maxStorage;
        }

        public void setRetryTimes(long retryTimes) {
            this.retryTimes = retryTimes;
        }

        public void setRetryPeriod(long retryPeriod) {
            this.retryPeriod = retryPeriod;
        }

        /**
         * Each key has its own default: G2 600, G3 300, G4 180, BG 28800 (8*3600), W 60, t 24, s
         * 30000, p 5120, b 2097152, ms 52428800, rt 1, rp 1, fb 0, me 100 and tm 30.
         */
        public static GlobalConfig parse(JsonObject json) {
            GlobalConfig config = new GlobalConfig();
            config.setReportRate(JsonUtil.getLong(json, "r", 1L));
            config.setLevel2Interval(JsonUtil.getLong(json, "G2", 10 * 60L));
            config.setLevel3Interval(JsonUtil.getLong(json, "G3", 5 * 60L));
            config.setLevel4Interval(JsonUtil.getLong(json, "G4", 3 * 60L));
            config.setBackgroundInterval(JsonUtil.getLong(json, "BG", 60 * 60 * 8L));
            config.setWifiInterval(JsonUtil.getLong(json, "W", 60L));

            config.setExpireHours(JsonUtil.getLong(json, "t", 24L));
            config.setSessionTimeout(JsonUtil.getLong(json, "s", 30 * 1000L));
            config.setPacketSize(JsonUtil.getLong(json, "p", 5 * 1024L));
            config.setBufferSize(JsonUtil.getLong(json, "b", 2 * 1024 * 1024L));
            config.setMaxStorage(JsonUtil.getLong(json, "ms", 50 * 1024 * 1024L));

            config.setRetryTimes(JsonUtil.getLong(json, "rt", 1L));
            config.setRetryPeriod(JsonUtil.getLong(json, "rp", 1L));
            config.setFallbackRate(JsonUtil.getLong(json, "fb", 0L));

            config.setMaxEvents(JsonUtil.getLong(json, "me", 100L));
            config.setTimeout(JsonUtil.getLong(json, "tm", 30L));

            return config;
        }
    }

    /**
     * Never returns null. Empty input, "e" (in any case) and "{}" return a config with all
     * sections null. If parsing throws part way through, the sections filled before the failure
     * remain set.
     */
    public static ControlConfig parse(String data) {

        ControlConfig config = new ControlConfig();

        try {
            if (TextUtils.isEmpty(data)) {
                return config;
            }

            if (data.equalsIgnoreCase("e")) {
                return config;
            }

            if (data.equalsIgnoreCase("{}")) {
                return config;
            }

            // The keys are handled in a fixed order: version, session, then s, g and t. A
            // malformed "g" object therefore leaves sample set but global and counters null.
            JsonObject json = new JsonObject(data);
            config.setVersion(JsonUtil.getString(json, "a", ""));

            config.setSession(new EventCallback(JsonUtil.getLong(json, "l", -1L)));

            // A section is parsed only when its key exists, which keeps the matching field null
            // and makes refresh skip it.
            if (json.has("s"))
                config.setSample(SampleConfig.parse(json.getJSONObject("s")));

            if (json.has("g"))
                config.setGlobal(GlobalConfig.parse(json.getJSONObject("g")));

            if (json.has("t"))
                config.setCounters(CounterConfig.parse(json.getJSONObject("t")));


        } catch (Throwable e) {
            ReportUtil.log("Control", "", e);
        }

        return config;
    }

    /**
     * Entry point for a refresh cycle. Each stage returns early or swallows its exception, so a
     * failure leaves earlier settings in place.
     */
    public static void refresh(Context context) {

        try {

            if (!shouldUpdate(context)) {
                return;
            }

            // The time is recorded before the network fetch, so a fetch that fails or returns
            // nothing still counts as this interval's attempt.
            markUpdateTime(context);
            // Both extra-tag flags are cleared on every attempt that passes the interval check,
            // before anything is downloaded.
            ExtraTagStore.removeDefault(context, "EC_Flag");
            ExtraTagStore.removeDefault(context, "EC_SendFlag");


            boolean isBeta = QHConfig.isBetaVersion(context);
            String channel = ReportUtil.getChannelName(context);
            // Beta builds request a separate file; for example, channel "abc" becomes "abc_beta".
            if (isBeta) {
                channel += "_beta";
            }


            // The URL is the base URL plus the channel, then ".html?m2=" and the query id from
            // ReportUtil.
            String path = AgentConfig.baseUrl + channel + ".html?" + "m2=" + ReportUtil.getQueryId(context);
            ReportUtil.log("Control", "config path :" + path);

            String data = fetchConfig(path);

            // A null body means a non-2xx status or a network error in fetchConfig, and nothing is
            // applied.
            if (data == null) {
                return;
            }
            ReportUtil.log("Control", data);

            ControlConfig controlConfig = ControlConfig.parse(data);

            if (controlConfig == null) {
                return;
            }

            if (controlConfig.getGlobal() != null) {

                // The long report rate is narrowed to int, so only its low 32 bits reach
                // setDefaultReportPolicy.
                QHStatAgent.setDefaultReportPolicy(context, (int) GlobalConfig.getReportRate(controlConfig.getGlobal()));

                // Only some global fields are copied here; each setter receives the parsed value,
                // or parse's default when the key was missing.
                AgentConfig.setBackgroundInterval(context, GlobalConfig.getBackgroundInterval(controlConfig.getGlobal()));

                AgentConfig.setExpireHours(context, GlobalConfig.getExpireHours(controlConfig.getGlobal()));

                AgentConfig.setRetryTimes(context, GlobalConfig.getRetryTimes(controlConfig.getGlobal()));
                AgentConfig.setSessionTimeout(context, GlobalConfig.getSessionTimeout(controlConfig.getGlobal()));
                AgentConfig.setPacketSize(context, GlobalConfig.getPacketSize(controlConfig.getGlobal()));
                AgentConfig.setBufferSize(context, GlobalConfig.getBufferSize(controlConfig.getGlobal()));

                AgentConfig.setMaxStorage(context, GlobalConfig.getMaxStorage(controlConfig.getGlobal()));

                AgentConfig.setRetryPeriod(context, GlobalConfig.getRetryPeriod(controlConfig.getGlobal()));
                AgentConfig.setFallbackRate(context, GlobalConfig.getFallbackRate(controlConfig.getGlobal()));
                AgentConfig.setMaxEvents(context, GlobalConfig.getMaxEvents(controlConfig.getGlobal()));
                AgentConfig.setTimeout(context, GlobalConfig.getTimeout(controlConfig.getGlobal()));
            }


            if (controlConfig.getSample() != null) {


                // The overall rate goes under "activity", and the two event rates go under the
                // enum names of sampling plans A and B.
                AgentConfig.setSampleRate(context, "activity", controlConfig.getSample().getRate());
                AgentConfig.setSampleRate(context, QHStatAgent.SamplingPlan.A.name(), controlConfig.getSample().getEventRateA());
                AgentConfig.setSampleRate(context, QHStatAgent.SamplingPlan.B.name(), controlConfig.getSample().getEventRateB());

                // Checked right after setting the "activity" rate; when AgentConfig still reports
                // no such rate, the channel-scoped store records "activity".
                if (!AgentConfig.hasSampleRate(context, "activity")) {
                    StoreFacade.saveString(context, ReportUtil.getChannelName(context), "activity");
                }
            }


            // isEmpty guards against a session built from the -1 default, so the callback and name
            // saving below run only for a meaningful value.
            if (controlConfig.getSession() != null && !controlConfig.getSession().isEmpty()) {

                AgentConfig.setSessionId(context, controlConfig.getSession().getSessionId());

                // The callback is dispatched before the name checks below, keyed by the current
                // channel name.
                StoreFacade.dispatchCallback(context, ReportUtil.getChannelName(context), controlConfig.getSession());

                // numeric codes of the event types
                if (!controlConfig.getSession().hasEventType(12)) {
                    // Each missing code saves its matching name for the channel, so a session that
                    // has none of the six codes saves all six names.
                    StoreFacade.saveString(context, ReportUtil.getChannelName(context), "terminate");
                }

                if (!controlConfig.getSession().hasEventType(11)) {
                    StoreFacade.saveString(context, ReportUtil.getChannelName(context), "activity");
                }

                if (!controlConfig.getSession().hasEventType(16)) {
                    StoreFacade.saveString(context, ReportUtil.getChannelName(context), "event");
                }

                if (!controlConfig.getSession().hasEventType(17)) {
                    StoreFacade.saveString(context, ReportUtil.getChannelName(context), "social");
                }

                if (!controlConfig.getSession().hasEventType(19)) {
                    StoreFacade.saveString(context, ReportUtil.getChannelName(context), "live");
                }

                if (!controlConfig.getSession().hasEventType(20)) {
                    StoreFacade.saveString(context, ReportUtil.getChannelName(context), "play");
                }

            }

            // Each counter becomes an event rate under its own key; the cast unboxes the Long that
            // CounterConfig.parse put into the map.
            if (controlConfig.getCounters() != null) {

                HashMap map = controlConfig.getCounters().getValues();

                Set<String> keys = map.keySet();
                for (String key : keys) {
                    AgentConfig.setEventRate(context, key, (long) map.get(key));
                }
            }

            // Runs whenever a body was fetched, even if every section was null, for example when
            // the body was "e".
            ClientDataStore.save(context);

            ReportUtil.log("Control", "over");

        } catch (Throwable e) {
            ReportUtil.log("Control", "", e);
        }
    }


    public static boolean shouldUpdate(Context context) {

        // The configured interval may be given in hours or in seconds, and small values are scaled
        // here.
        long interval = AgentConfig.getControlIntervalHours(context);

        // values below 3600 are taken as hours
        if (interval < 3600) {
            // For example, 24 becomes 86400 and 3599 becomes 12956400, while 3600 or more is used
            // unchanged.
            interval *= 3600;
        }

        // The elapsed check compares against the time written by markUpdateTime under the same
        // preference key.
        return PrefUtil.isTimeElapsed(context, PrefUtil.PrefKey.ControlUpdateTime.name(), interval);
    }

    public static void markUpdateTime(Context context) {
        PrefUtil.markTime(context, PrefUtil.PrefKey.ControlUpdateTime.name());
    }


    /**
     * Returns the response body as a UTF-8 string, or null on any non-2xx status, a null stream or
     * any exception.
     */
    public static String fetchConfig(String path) {

        HttpURLConnection connection = null;

        InputStream stream = null;

        String result = null;

        try {

            connection = ReportUtil.openConnection(path, "GET", null, "UTF-8");

            int code = connection.getResponseCode();

            // Accepts every status from 200 through 299; redirects and errors leave the result
            // null.
            if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_OK + 100) {

                stream = connection.getInputStream();

                if (stream != null) {
                    result = ReportUtil.readStream(stream, "UTF-8");
                }

            }

        } catch (Throwable e) {
            ReportUtil.log("Control", "readFromPath", e);
        } finally {

            // The stream is closed before the connection is disconnected, and a close failure is
            // only logged, so the disconnect still runs.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable e) {
                    ReportUtil.log("Control", "readFromPath", e);
                }

            }

            if (connection != null) {
                connection.disconnect();
            }

        }

        return result;

    }
}
