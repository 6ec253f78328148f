/*
 * Event that carries the id of one device, set in the constructor.
 */
package net.jalvinex.wansviewplus.event;

public class DeviceBindSuccessEvent {
    public String deviceId;

    public DeviceBindSuccessEvent(String deviceId) {
        this.deviceId = deviceId;
    }
}
