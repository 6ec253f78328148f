package net.jalvinex.wansviewplus.support.core.bean;

import java.util.List;

/** The time-zone service answer: zones and districts of one data version. */
public class TimezoneInfo {
    public String version;
    private List<TimezonesBean.TimezoneInfo> timeZones;
    private List<District> tzDistricts;

    public List<TimezonesBean.TimezoneInfo> getTimeZones() {
        return timeZones;
    }

    public List<District> getTzDistricts() {
        return tzDistricts;
    }

    /** A district (city) with its zone and its name per language. */
    public static class District {
        public String tzName;
        public String tzUtc;
        public String en;
        public String zh;
        public String jp;
        public String de;
        public String fr;
        public String it;
        public String es;
        public String pt;
        public String ko;
    }
}
