package net.jalvinex.wansviewplus.event;

public class AlarmRefreshEvent {
    /** 0: an alarm row was removed locally, 1: new alarms arrived by push. */
    public int type;

    public AlarmRefreshEvent(int type) {
        this.type = type;
    }
}
