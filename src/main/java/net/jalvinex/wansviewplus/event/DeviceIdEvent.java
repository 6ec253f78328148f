package net.jalvinex.wansviewplus.event;

/** A device's info or cover picture changed. */
public class DeviceIdEvent {
    public String deviceId;

    public DeviceIdEvent(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
