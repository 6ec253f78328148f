/*
 * Event that carries one device id, set by its constructor.
 */
package net.jalvinex.wansviewplus.event;

public class DeviceSelectedEvent {
    public String deviceId;

    public DeviceSelectedEvent(String deviceId) {
        this.deviceId = deviceId;
    }
}
