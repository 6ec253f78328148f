package net.jalvinex.wansviewplus.support.core.bean.timezone;

/** A stored time-zone district (greenDAO entity, table TZ_DISTRICT_MODEL). */
public class TzDistrictModel {
    public Long id;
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
