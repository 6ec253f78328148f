package net.jalvinex.wansviewplus.event;

/** A doorbell call: the calling device and the visitor's picture url. */
public class VisitorCallEvent {
    public String deviceId;
    public String face;

    public VisitorCallEvent(String deviceId, String face) {
        this.deviceId = deviceId;
        this.face = face;
    }
}
