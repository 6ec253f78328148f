package net.jalvinex.wansviewplus.event;

/** A device came back online (the detail screen refreshed it). */
public class DeviceOnlineEvent {
    public String deviceId;

    public DeviceOnlineEvent(String deviceId) {
        this.deviceId = deviceId;
    }
}
