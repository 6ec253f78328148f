package net.jalvinex.wansviewplus.support.core.bean;

import java.util.List;

/** Days (yyyyMMdd) that hold alarms or records. */
public class AlarmCalendarBean {
    public List<String> cdates;
}
