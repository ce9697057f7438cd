/*
 * Holds one domain's IP addresses as a single flat list, with a start and count per carrier
 * marking which slice belongs to that carrier. parseFromJson fills the list from four JSON arrays
 * and records the slices. randomIpForCarrier picks within one slice and randomIp picks from the
 * whole list, both with a Random the caller supplies. DomainHostManager builds one instance per
 * host and falls back from the carrier pick to the whole-list pick.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import app.json.JsonArray;
import app.json.JsonObject;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DomainHosts {

    public String domain;
    public ArrayList ips;

    /**
     * One SpRange per carrier, indexed by the carrier's ordinal.
     */
    public ArrayList spRanges;

    /**
     * SP_COUNT only marks the size: its ordinal, 4, is the number of ranges created.
     */
    public static enum Carrier {
        CHINA_UNICOM,
        CHINA_TELECOM,
        CHINA_MOBILE,
        OTHER,
        SP_COUNT
    }

    private class SpRange {
        public int start;
        public int count;
        public SpRange() {
            // -1 marks an unset slice, which randomIpForCarrier rejects.
            start = -1;
            count = -1;
        }
    }

    public DomainHosts() {
        ips = new ArrayList();
        spRanges = new ArrayList();

        for (int i = 0; i < Carrier.SP_COUNT.ordinal(); ++i) {
            spRanges.add(new SpRange());
        }
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean containsIp(String ip) {
        return ips.contains(ip);
    }

    public ArrayList getIps() {
        return ips;
    }

    /**
     * Returns null when the list is empty; otherwise each entry has an equal chance.
     */
    public String randomIp(Random r) {

        CommonLog.logDebug(DomainHosts.class.getSimpleName(), "get a random ip for domain ", domain);

        if (ips.size() <= 0) {

            CommonLog.logDebug(DomainHosts.class.getSimpleName(), "no ip in ", domain);

            return null;
        }

        int idx = r.nextInt(ips.size());
        String ip = (String) ips.get(idx);


        CommonLog.logDebug(DomainHosts.class.getSimpleName(), "get ip ", ip, " for domain ", domain);

        return ip;
    }

    public String randomIpForCarrier(Carrier c, Random r) {

        CommonLog.logDebug(DomainHosts.class.getSimpleName(), "get a random ip for domain ", domain, " sp ", c.ordinal());

        SpRange range = (SpRange)spRanges.get(c.ordinal());
        if (null == range || range.start < 0 || range.count <= 0) {
            CommonLog.logDebug(DomainHosts.class.getSimpleName(), "no ip for domain ", domain, " and sp ", c.ordinal());
            return null;
        }

        // Refuses a slice that runs past the list; start 3 with count 2 on a four-entry list
        // reaches index 4 and returns null.
        if (range.start >= ips.size() || (range.start + range.count - 1) >= ips.size()) {
            CommonLog.logError(DomainHosts.class.getSimpleName(), "sp idx out of range for domain ", domain, " sp ", c.ordinal(), " s ", range.start, " c ", range.count, " list size ", ips.size());
            return null;
        }

        // Picks evenly within the slice: start 2 with count 3 gives index 2, 3 or 4.
        int idx = range.start + r.nextInt(range.count);
        String ip = (String) ips.get(idx);


        CommonLog.logDebug(DomainHosts.class.getSimpleName(), "get ip ", ip, " for domain ", domain, " and sp ", c.ordinal());

        return ip;
    }

    public void parseFromJson(JsonObject jo) {
//        "domain":{
//            "1":["xxx.1.1","xxx.1.2"...],
//            "2":["yyy.1.1","yyy.1.2"...],
//            "3":["zzz.1.1","zzz.1.2"...],
//            "4":["other ip.1","other ip.2"...]
//        },
        try {
            // Arrays are appended in the order 2, 3, 1, 4, and each slice covers what its own
            // array added. For example, "2":[a,b], "3":[c] and "4":[d] with no "1" give ips
            // [a,b,c,d] and slices (0,2), (2,1), (3,0), (3,1) for ordinals 0 to 3. A zero-count
            // slice makes the carrier pick return null. A second call would append again.
            JsonArray arr2 = jo.optJSONArray("2");
            JsonArray arr3 = jo.optJSONArray("3");
            JsonArray arr1 = jo.optJSONArray("1");
            JsonArray arr4 = jo.optJSONArray("4");

            SpRange cu = (SpRange)spRanges.get(Carrier.CHINA_UNICOM.ordinal());
            SpRange ct = (SpRange)spRanges.get(Carrier.CHINA_TELECOM.ordinal());
            SpRange cm = (SpRange)spRanges.get(Carrier.CHINA_MOBILE.ordinal());
            SpRange oo = (SpRange)spRanges.get(Carrier.OTHER.ordinal());

            addIpsFromArray(arr2, ips);
            cu.start = 0;
            cu.count = ips.size();

            ct.start = ips.size();
            addIpsFromArray(arr3, ips);
            ct.count = ips.size() - ct.start;

            cm.start = ips.size();
            addIpsFromArray(arr1, ips);
            cm.count = ips.size() - cm.start;

            oo.start = ips.size();
            addIpsFromArray(arr4, ips);
            oo.count = ips.size() - oo.start;

        } catch (Throwable t) {
            CommonLog.logError(DomainHosts.class.getSimpleName(), "fromJSON error!", t.getLocalizedMessage());
            t.printStackTrace();
        }
    }

    /**
     * A null array adds nothing; an element getString cannot read ends the loop but keeps the
     * entries added before it.
     */
    private void addIpsFromArray(JsonArray jarr, List lst) {
        if (null == jarr || null == lst) {
            return;
        }

        try {
            int s = jarr.length();
            if (s <= 0) {
                return;
            }

            for (int i = 0; i < s; ++i) {
                lst.add(jarr.getString(i));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
