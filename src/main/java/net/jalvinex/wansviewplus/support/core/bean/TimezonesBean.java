package net.jalvinex.wansviewplus.support.core.bean;

/** Holds the time-zone item shared by the asset file (TimeZone.json) and the time-zone service. */
public class TimezonesBean {

    public static class TimezoneInfo {
        public String tzGmt;
        public String tzName;
        public String tzString;
        public String tzUtc;
        public String tzValue;
    }
}
