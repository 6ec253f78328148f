package net.jalvinex.wansviewplus.p2p.event;

/** A device's link refresh status changed (Camera.refreshStatus). */
public class DeviceRefreshEvent {
    public String deviceId;

    public DeviceRefreshEvent(String deviceId) {
        this.deviceId = deviceId;
    }
}
