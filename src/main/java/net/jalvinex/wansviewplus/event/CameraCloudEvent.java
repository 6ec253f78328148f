/*
 * Event that carries one device id, set in the constructor.
 */
package net.jalvinex.wansviewplus.event;

public class CameraCloudEvent {
    public String deviceId;

    public CameraCloudEvent(String deviceId) {
        this.deviceId = deviceId;
    }
}
