/*
 * Event that carries one device id, given to the constructor.
 */
package net.jalvinex.wansviewplus.event;

public class CameraReadyEvent {
    public String deviceId;

    public CameraReadyEvent(String deviceId) {
        this.deviceId = deviceId;
    }
}
