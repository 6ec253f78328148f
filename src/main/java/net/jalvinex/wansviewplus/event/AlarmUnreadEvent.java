package net.jalvinex.wansviewplus.event;

/** Without an argument the receiver looks the unread state up itself. */
public class AlarmUnreadEvent {
    public boolean hasUnread;

    public AlarmUnreadEvent() {
    }

    public AlarmUnreadEvent(boolean hasUnread) {
        this.hasUnread = hasUnread;
    }
}
