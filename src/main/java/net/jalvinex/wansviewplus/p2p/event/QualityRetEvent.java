package net.jalvinex.wansviewplus.p2p.event;

/** The camera answered a stream-quality change over its link. */
public class QualityRetEvent {
    public String deviceId;

    public QualityRetEvent(String deviceId) {
        this.deviceId = deviceId;
    }
}
