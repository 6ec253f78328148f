/*
 * Describes one timed lighting period: its number, enable flag, toggle text, HHmmss start and end,
 * and the weekdays it covers. FloodLightConfig holds a list of these and counts the config as
 * timed when any entry has enable 1.
 */
package net.jalvinex.wansviewplus.support.core.bean;

import java.io.Serializable;
import java.util.List;

/** One lighting period: HHmmss start/end on weekDays 1..7 (enable 1 = active). */
public class FloodLightTimePolicies implements Serializable {
    /**
     * The period number has a getter but no setter, so it stays as constructed.
     */
    private int no;
    private int enable;
    private String toggle;
    /**
     * The setters store start and end as given, with no check of the HHmmss form or of start
     * before end.
     */
    private String startTime;
    private String endTime;
    private List<Integer> weekDays;

    public FloodLightTimePolicies(int no, int enable, String toggle, String startTime, String endTime, List<Integer> weekDays) {
        this.no = no;
        this.enable = enable;
        this.toggle = toggle;
        this.startTime = startTime;
        this.endTime = endTime;
        this.weekDays = weekDays;
    }

    public int getNo() {
        return no;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getToggle() {
        return toggle;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Integer> getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(List<Integer> weekDays) {
        this.weekDays = weekDays;
    }

    @Override
    public String toString() {
        // Compact form, e.g. no 2, enable 1, toggle "on", 180000 to 060000 on days 1 and 2 gives
        // "{no=2, enable=1, toggle=on, 180000-060000, weekDays=[1, 2]}".
        return "{no=" + no + ", enable=" + enable + ", toggle=" + toggle + ", " + startTime + "-" + endTime + ", weekDays=" + weekDays + '}';
    }
}
