package net.jalvinex.wansviewplus.p2p.event;

/** The link server asks a shared device's link to fall back to a lower service. */
public class ServerDowngradeEvent {
    public String deviceId;
    public Object data;

    public ServerDowngradeEvent(String deviceId, Object data) {
        this.deviceId = deviceId;
        this.data = data;
    }
}
