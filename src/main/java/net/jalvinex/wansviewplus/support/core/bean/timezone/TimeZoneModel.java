package net.jalvinex.wansviewplus.support.core.bean.timezone;

/** A stored time zone (greenDAO entity, table TIME_ZONE_MODEL). */
public class TimeZoneModel {
    public Long id;
    public String version;
    public String tzGmt;
    public String tzName;
    public String tzString;
    public String tzUtc;
    public String tzValue;
}
